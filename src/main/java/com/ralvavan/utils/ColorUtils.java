package com.ralvavan.utils;

import android.graphics.Color;

import java.util.Random;

/**
 * Color helpers.
 */
public final class ColorUtils
{
    private static final Random sRandom = new Random();

    private ColorUtils()
    {
    }

    /**
     * @return the color with its luminosity (HSV value) multiplied by the factor, alpha kept
     */
    public static int scaleLuminosity(int color, float factor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The value is clamped to 0..1: a factor of 1.5 on a value of 0.8 gives 1, not 1.2. A
        // factor of 0 gives black.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * @return an opaque color picked at random
     */
    public static int getRandomColor()
    {
        return Color.rgb(sRandom.nextInt(256), sRandom.nextInt(256), sRandom.nextInt(256));
    }
}
