/*
 * Stand-in for the BitmapPool of the dwiinaar bitmap manager library (not served by a registry):
 * only the members the reader calls, with a real pool of reusable bitmaps.
 */
package com.github.jiboo.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class BitmapPool {

    private static BitmapPool instance;

    private final List<Bitmap> free = new ArrayList<Bitmap>();

    public static synchronized BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    /**
     * A cleared bitmap of this size and configuration: a recycled one when the pool has one, else
     * a new one.
     */
    public synchronized Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        for (int i = 0; i < this.free.size(); i++) {
            Bitmap bitmap = this.free.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                this.free.remove(i);
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /** Gives a bitmap back to the pool for a later obtainBitmap. */
    public synchronized void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && !this.free.contains(bitmap)) {
            this.free.add(bitmap);
        }
    }

    /** Recycles and drops every pooled bitmap. */
    public synchronized void clear() {
        for (Bitmap bitmap : this.free) {
            bitmap.recycle();
        }
        this.free.clear();
    }

    /** The number of pooled bitmaps. */
    public synchronized int size() {
        return this.free.size();
    }
}
