package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Changes a loaded image before it is shown and cached.
 */
public interface ImageProcessor
{
    /**
     * Returns the processed image (a new bitmap; the given one is left as is).
     */
    Bitmap processImage(Bitmap bitmap);

    /**
     * Identifies the processing and its settings, so processed images are cached apart.
     */
    String getIdentifier();
}
