package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * What the device is, from its display.
 */
public final class DeviceUtils
{
    /** Smallest screen width, in dips, from which a device is a tablet. */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    public enum DeviceType
    {
        PHONE, TABLET
    }

    private DeviceUtils()
    {
    }

    private static Display getDisplay(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    /**
     * @return the size of the whole display, in pixels, in its current orientation
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context context)
    {
        Point size = new Point();
        // The real size includes system decorations such as bars, so it can exceed the app's
        // usable area. Width and height swap on rotation.
        getDisplay(context).getRealSize(size);
        return size;
    }

    /**
     * @return the smallest width of the screen in dips, whatever the orientation
     */
    public static int getSmallestScreenWithDP(Context context)
    {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static DeviceType getDeviceType(Context context)
    {
        // The limit counts as tablet: 600 dp is TABLET and 599 is PHONE. Smallest width keeps the
        // answer the same in both orientations.
        return getSmallestScreenWithDP(context) < TABLET_SMALLEST_WIDTH_DP ? DeviceType.PHONE : DeviceType.TABLET;
    }

    public static boolean isPhone(Context context)
    {
        return getDeviceType(context) == DeviceType.PHONE;
    }

    public static boolean isInPortrait(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return the diagonal of the display in inches, from its pixels and their physical density
     */
    @SuppressWarnings("deprecation")
    public static float getDeviceDiagonalInches(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        // xdpi and ydpi are physical pixels per inch on each axis. For example, 1080 by 1920 px at
        // 400 dpi gives 2.7 by 4.8 inches, about 5.5 diagonal.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }
}
