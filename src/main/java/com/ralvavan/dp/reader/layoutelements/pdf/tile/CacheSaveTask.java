/*
 * Writes a finished tile bitmap to the disk layer of a bitmap cache on a background task. It skips
 * the write if the id is already on disk, the bitmap is missing or recycled, or its generating
 * task was cancelled.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

class CacheSaveTask extends Task<Bitmap,Object> {
    final PDFTileView.BitmapGenTask bitmapGenTask;
    final BitmapCache cache;
    final String id;

    CacheSaveTask(PDFTileView.BitmapGenTask bitmapGenTask, final Bitmap bmp, BitmapCache cache, String id) {
        super(bmp);
        this.bitmapGenTask = bitmapGenTask;
        this.cache = cache;
        this.id = id;
    }

    @Override
    public void postExecute(Object result) {
    }

    @Override
    public Object doInBackground() {
        try {
            if (!cache.containsKeyDisk(id)
                    && _data != null
                    && !_data.isRecycled()
                    && !bitmapGenTask.isCancelled()) {
                // Locks on the bitmap so the disk write does not overlap other code that
                // synchronizes on the same bitmap.
                synchronized (_data) {
                    cache.putDisk(id, _data);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
