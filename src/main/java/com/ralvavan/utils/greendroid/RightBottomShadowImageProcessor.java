package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Draws a shadow on the right and bottom sides of the image only, as if lit from the top left:
 * the result is larger by the shadow size to the right and below.
 */
public class RightBottomShadowImageProcessor extends ShadowImageProcessor
{
    @Override
    public Bitmap processImage(Bitmap bitmap)
    {
        // No margin on the left or top, and a shadow moved by half its size; for example, size 8
        // turns 100x100 into 108x108, with the shadow offset by 4.
        return drawWithShadow(bitmap, 0, 0, _shadowSize, _shadowSize, _shadowSize / 2, _shadowSize / 2);
    }
}
