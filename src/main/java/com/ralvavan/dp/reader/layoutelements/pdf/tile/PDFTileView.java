package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;

/**
 * Tiled view of a PDF inset page; draws like the background page's {@link TileView}.
 */
public class PDFTileView extends TileView {

    public PDFTileView(Context context) {
        super(context);
    }

    /**
     * Told when the visible tiles, then all tiles, of a tile view are loaded.
     */
    public interface TileViewLoadListener {
        /**
         * onTilesLoaded comes for the visible tiles, onAllTilesLoaded once every tile is loaded.
         */
        void onTilesLoaded(AbsTileView tileView);

        void onAllTilesLoaded(AbsTileView tileView);
    }

    /**
     * A bitmap generation that may be cancelled.
     */
    public interface BitmapGenTask {
        /**
         * Lets a long bitmap generation stop early once it is cancelled.
         */
        boolean isCancelled();
    }
}
