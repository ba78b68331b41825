package com.ralvavan.dp.reader.gallery.fullscreen;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;

/**
 * The gallery's images one at a time, full screen (no title, no status bar).
 */
public class LEImageListFullScreenActivity extends GalleryDetailActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, which super.onCreate calls, so
        // these lines come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
