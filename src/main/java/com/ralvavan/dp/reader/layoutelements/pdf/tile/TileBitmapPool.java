/*
 * Pre-allocates square ARGB_8888 tile bitmaps on a background executor and hands them out and
 * takes them back through one concurrent queue owned by a lazily created single instance. Because
 * init fills the queue asynchronously, poll can return null until allocation has caught up, and
 * again whenever the queue has been drained.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.engine.EngineExecutors;
import com.ralvavan.utils.os.Task;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TileBitmapPool {

    private final ConcurrentLinkedQueue<Bitmap> _bitmapPool = new ConcurrentLinkedQueue<Bitmap>();

    private TileBitmapPool() {
        Runtime.getRuntime().maxMemory();
    }

    public void init(final int nbTiles, final int tileSize) {
        new Task<Object, List<Bitmap>>(null) {

            @Override
            public List<Bitmap> doInBackground() {
                try {
                    // Each pass allocates one tileSize by tileSize bitmap, at 4 bytes per pixel
                    // (256 gives 262144 bytes), then waits 10 ms; an interrupt stops the loop, and
                    // bitmaps already added stay in the pool.
                    for (int i = 0; i < nbTiles; i++) {
                        _bitmapPool.add(Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888));
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            public void postExecute(List<Bitmap> bitmaps) {

            }

        }.executeOnExecutor(EngineExecutors.getExecutor());

    }

    public void add(Bitmap bitmap) {
        _bitmapPool.add(bitmap);
    }

    /**
     * Returns null when the queue is empty, so callers must handle that case.
     */
    public Bitmap poll() {
        return _bitmapPool.poll();
    }

    /**
     * Only drops the queue's references; no bitmap is recycled here.
     */
    public void release() {
        _bitmapPool.clear();
    }

    public static TileBitmapPool getInstance() {
        return TileBitmapPoolHolder.sInstance;
    }

    /**
     * The instance is built when getInstance first loads this holder class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class TileBitmapPoolHolder {
        private static TileBitmapPool sInstance = new TileBitmapPool();
    }
}
