/*
 * Builds a map describing the device and the host application, to be sent with stats. One instance
 * is kept per process, and it holds the application context, so the Activity first passed in is
 * not retained. Contexts passed on later calls are ignored. Each toDictionary call reads the
 * build, locale, display and package again and returns a new map, taking screen data from
 * DeviceUtils.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device and application that a request comes from, as sent along with stats.
 */
public final class DeviceInfo
{
    private static DeviceInfo sInstance;

    private final Context _context;

    private DeviceInfo(Context context)
    {
        // Falls back to the given context when it has no application context.
        this._context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceInfo getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new DeviceInfo(context);
        }
        return sInstance;
    }

    /**
     * @return the device's description: os, os version, maker, model, locale, screen size and type,
     *         application id and version
     */
    public Map<String, Object> toDictionary()
    {
        Map<String, Object> dictionary = new HashMap<String, Object>();
        dictionary.put("os", "android");
        dictionary.put("osVersion", Build.VERSION.RELEASE);
        dictionary.put("manufacturer", Build.MANUFACTURER);
        dictionary.put("model", Build.MODEL);
        dictionary.put("locale", Locale.getDefault().toString());
        Point size = DeviceUtils.getDisplaySize(this._context);
        // Width and height in pixels in the current orientation, such as 1080x1920, so the value
        // changes when the device rotates.
        dictionary.put("screen", size.x + "x" + size.y);
        // The enum name, PHONE or TABLET, chosen by the 600 dp smallest-width threshold.
        dictionary.put("deviceType", DeviceUtils.getDeviceType(this._context).name());
        dictionary.put("appId", this._context.getPackageName());
        try
        {
            // Flags of 0 ask for no extra package data, since only versionName is read. When the
            // lookup fails, the appVersion key is left out of the map.
            PackageInfo info = this._context.getPackageManager().getPackageInfo(this._context.getPackageName(), 0);
            dictionary.put("appVersion", info.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // no version to send
        }
        return dictionary;
    }
}
