package com.ralvavan.dp.reader.engine.clipping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The clipping tool: a part of the page shown (or the whole of it) is kept as an image in the
 * application's clippings folder and shown full screen; a tap closes it.
 */
public class ClippingToolActivity extends Activity {

    /**
     * Intent extra: path of the clipped image.
     */
    public static final String EXTRA_CLIPPING_PATH = "ClippingPath";

    /**
     * Clips a rect of the reader view (the whole view when null) and shows it.
     */
    public static void start(Context context, ReaderView readerView, Rect rect) {
        // createBitmap rejects a zero size, so a view not laid out yet clips nothing.
        if (readerView.getWidth() <= 0 || readerView.getHeight() <= 0) {
            return;
        }
        Bitmap page = Bitmap.createBitmap(readerView.getWidth(), readerView.getHeight(), Bitmap.Config.ARGB_8888);
        readerView.draw(new Canvas(page));
        Rect clip = new Rect(0, 0, page.getWidth(), page.getHeight());
        // intersect trims the clip to the part of rect inside the view. A rect wholly outside the
        // view clips and shows nothing.
        if (rect != null && !clip.intersect(rect)) {
            return;
        }
        // For example, a 1080 x 1920 view and the rect (900, 100, 1300, 500) give a 180 x 400 clip
        // at (900, 100).
        Bitmap clipped = Bitmap.createBitmap(page, clip.left, clip.top, clip.width(), clip.height());

        File folder = new File(context.getFilesDir(), "Clippings");
        folder.mkdirs();
        // Each clip gets its own file, named by the current time in milliseconds.
        File file = new File(folder, "clipping_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            clipped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A file that cannot be opened ends the tool without showing anything.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }

        Intent intent = new Intent(context, ClippingToolActivity.class);
        intent.putExtra(EXTRA_CLIPPING_PATH, file.getAbsolutePath());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = this.getIntent().getStringExtra(EXTRA_CLIPPING_PATH);
        // Started without a path, the screen closes at once.
        if (path == null) {
            this.finish();
            return;
        }
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A file that cannot be decoded gives null, so only the black background shows.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClippingToolActivity.this.finish();
            }
        });
        this.setContentView(image);
    }
}
