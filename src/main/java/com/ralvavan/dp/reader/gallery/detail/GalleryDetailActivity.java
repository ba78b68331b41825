/*
 * Shows a gallery's images at screen size, one at a time, taking the list from the serialized
 * description in the intent rather than from GalleryManager. Taps step the index through
 * showImage. showImage clamps the index, records the path as the manager's current image and
 * decodes the bitmap. galleryOpened is raised in onCreate and lowered in onDestroy.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.gallery.GalleryManager;
import com.ralvavan.dp.reader.model.gui.GalleryDescription;

import java.util.List;

/**
 * One image of a gallery at a time, from "ExtraDiaporamaIndex"; a tap on the right half shows the
 * next image, on the left half the previous one.
 */
public class GalleryDetailActivity extends Activity
{
    protected List<String> _imagePaths;
    protected int _index;
    protected ImageView _imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GalleryDescription description = (GalleryDescription) getIntent().getSerializableExtra("ExtraGalleryDescription");
        // An empty list has to stop here: showImage would clamp any index to 0 and then fail on
        // get(0).
        if (description == null || description.getImagePaths().isEmpty())
        {
            finish();
            return;
        }
        GalleryManager.getInstance().galleryOpened = true;
        _imagePaths = description.getImagePaths();
        _imageView = new ImageView(this);
        _imageView.setBackgroundColor(Color.BLACK);
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only the release moves the image, one step per tap: on a 1080-pixel-wide view, a
                // tap at x 400 steps back.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    showImage(_index + (event.getX() < v.getWidth() / 2f ? -1 : 1));
                return true;
            }
        });
        setContentView(_imageView);
        showImage(getIntent().getIntExtra("ExtraDiaporamaIndex", 0));
    }

    /**
     * Shows the image at the index, kept within the gallery.
     */
    protected void showImage(int index)
    {
        // With 5 images, 7 becomes 4 and -1 becomes 0, so taps past either end stay on the last or
        // first image.
        _index = Math.max(0, Math.min(index, _imagePaths.size() - 1));
        String path = _imagePaths.get(_index);
        GalleryManager.getInstance().setCurrentImage(path);
        // The target size is the larger screen side: for 1920, a 4000-pixel image gets sample size
        // 2 and decodes at 2000.
        _imageView.setImageBitmap(GalleryManager.decodeImage(path, Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)));
    }

    @Override
    protected void onDestroy()
    {
        GalleryManager.getInstance().galleryOpened = false;
        super.onDestroy();
    }
}
