/*
 * Renders one tile's region of a PDF page into the tile's bitmap on a worker thread, then reports
 * on the Tile whether loading succeeded. doInBackground derives the tile size and page offset from
 * the target rect, crop box and zoom, opens the document and asks the PDF library to draw.
 * postExecute clears _genBmp and sets the loaded flag, and resetTask does the same clearing before
 * cancelling. Cancellation is checked between steps so that abandoned work returns null early.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.ralvavan.utils.os.Task;

public class TileRenderingTask extends Task<Tile, Bitmap> {

    public TileRenderingTask(Tile params) {
        super(params);
    }

    @Override
    public Bitmap doInBackground() {
        if (isCancelled() || _data == null || _data._lastTile) {
            return null;
        }
        Bitmap newBmp = null;
        try {
            // The casts truncate, so a width of 255.7 gives 255.
            final int tileWidth = (int) (_data._targetRect.width());
            final int tileHeight = (int) (_data._targetRect.height());
            if (isCancelled() || _data._targetRect.width() <= 0 || _data._targetRect.height() <= 0) {
                return null;
            }

            // Offset of the target rect relative to the page's crop box, at the current zoom
            final DocumentPage doc = _data._grid._document;
            // Example: left 100, crop left 10, zoom 2 gives -100 - 20 = -120.
            final int dirtyX = (int) (-_data._targetRect.left - doc.getCropRect().left * _data._zoom);
            final int dirtyY = (int) (-_data._targetRect.top - doc.getCropRect().top * _data._zoom);

            // A negative page index or a missing destination bitmap leaves newBmp null.
            if (!isCancelled() && tileWidth > 0 && tileHeight > 0 && doc._pageIndex >= 0 && _data._bmp != null) {
                // open the document in the thread doing the rendering
                PdfContainerNewLib.getInstance().open(doc._pdfPath);
                if (isCancelled()) {
                    return null;
                }
                newBmp = PdfContainerNewLib.getInstance().getPageBitmap(_data._bmp, doc._pageIndex, dirtyX, dirtyY, tileWidth, tileHeight, _data._zoom, _data._zoom, 255);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return newBmp;
    }

    @Override
    public void postExecute(Bitmap result) {
        if (result != null) {
            _data._genBmp = null;
            _data._lastRendered = SystemClock.currentThreadTimeMillis();
            _data.isLoaded(true);
        } else if (_data != null) {
            _data._genBmp = null;
            _data.isLoaded(false);
        }
    }

    public void resetTask() {
        if (_data != null) {
            _data._genBmp = null;
            this.cancel();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }
}
