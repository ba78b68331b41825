package com.ralvavan.utils.widgets.video;

import android.content.Context;

/**
 * Makes the video view used by the reader.
 */
public final class VideoFactory
{
    private VideoFactory()
    {
    }

    public static InterfaceVideo getAndroidVideoView(Context context)
    {
        // Always returns the TextureView implementation.
        return new VideoTextureViewImpl(context);
    }
}
