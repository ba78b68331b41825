package com.ralvavan.utils;

import android.content.Context;

/**
 * Converts between density independent pixels and the pixels of the device's display.
 */
public final class Pixels
{
    private Pixels()
    {
    }

    /**
     * @return the number of pixels that the dips take on the display, rounded
     */
    public static int convertDipsToPixels(Context context, float dips)
    {
        // Density is 1 at 160 dpi. For example, 10 dips at density 2.625 give 26.25, which rounds
        // to 26.
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return the number of dips that the pixels take on the display, rounded
     */
    public static int convertPixelsToDips(Context context, float pixels)
    {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
