package com.ralvavan.playerscreen.settings;

import android.content.Context;

/**
 * Settings of the comic players; its texts are the string resources of the same name.
 */
public final class PlayerSettings
{
    /**
     * Null until init; getInstance returns null before that.
     */
    private static PlayerSettings sInstance;

    private final Context _context;

    private PlayerSettings(Context context)
    {
        // The application context, so the static instance does not hold on to an activity.
        _context = context.getApplicationContext();
    }

    /**
     * Made by the player activity before its view takes touches.
     */
    public static void init(Context context)
    {
        // Each call replaces the earlier instance.
        sInstance = new PlayerSettings(context);
    }

    public static PlayerSettings getInstance()
    {
        return sInstance;
    }

    /**
     * The string resource with this name, or the key itself when there is none.
     */
    public String getString(String key)
    {
        int id = _context.getResources().getIdentifier(key, "string", _context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists.
        return id != 0 ? _context.getString(id) : key;
    }
}
