/*
 * Shows one image file on a coloured background, reading the path, caption, background colour and
 * pan-zoom flag from its intent. It builds its views in code: a full-size image view, then an
 * optional caption bar over the bottom. It then decodes the image at a reduced size so that it
 * fits in memory.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * Shows one image of a page full screen (started by LEImage.openFullScreen), with its caption;
 * a pan-zoom image can be panned and zoomed. A tap on the caption-less background closes it.
 */
public class LEImageFullScreenActivity extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imagePath = getIntent().getStringExtra("ImagePath");
        String caption = getIntent().getStringExtra("ImageCaption");
        int backgroundColor = getIntent().getIntExtra("bckColor", Color.BLACK);
        boolean panZoom = getIntent().getBooleanExtra("panZoom", false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(backgroundColor);

        // With pan-zoom the view is a PanZoomImageView, and taps are left to it, since the
        // close-on-click listener is set only on the plain view.
        this.imageView = panZoom ? new PanZoomImageView(this) : new ImageView(this);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(this.imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (!panZoom) {
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Added after the image view, so the caption bar is drawn on top of the image's bottom
        // edge.
        if (caption != null && caption.length() > 0) {
            TextView captionView = new TextView(this);
            captionView.setText(caption);
            captionView.setTextColor(Color.WHITE);
            captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
            captionView.setGravity(Gravity.CENTER);
            root.addView(captionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setContentView(root);

        Bitmap bitmap = decode(imagePath);
        // When the image cannot be read, the activity still opens and shows only the background
        // and the caption.
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes the image no larger than twice the screen, or null when it cannot be read.
     */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Twice the longest screen side bounds each decoded side; the bounds-only pass above reads
        // the image size without loading its pixels.
        int max = 2 * Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Doubles the sample until both sides fit: a 5000x3000 image on a 1080x1920 screen has max
        // 3840, so sample 2 gives 2500x1500.
        while (options.outWidth / sample > max || options.outHeight / sample > max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
