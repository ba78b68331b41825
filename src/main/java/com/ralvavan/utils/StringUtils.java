package com.ralvavan.utils;

import android.text.TextUtils;

/**
 * String helpers.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * @return the string, or "" for null
     */
    public static String getStringNotNull(String value)
    {
        return value != null ? value : "";
    }

    /**
     * @return the first of the strings that is neither null nor empty, or null when none is
     */
    public static String firstNonNullOrEmpty(String... values)
    {
        // Whitespace counts as content, so " " is returned; only null and "" are skipped. No
        // arguments give null.
        for (String value : values)
        {
            if (!TextUtils.isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }
}
