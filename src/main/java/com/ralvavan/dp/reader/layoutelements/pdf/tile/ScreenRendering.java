/*
 * Renders a page as a grid of fixed-size bitmap tiles, covering only the tiles that are on screen.
 * render() turns the page's screen position into a visible rectangle in page coordinates and
 * converts it to a tile index range. It then releases the tiles outside that range and starts a
 * TileRenderingTask, on this instance's single-thread executor, for each unloaded tile inside it.
 * Bitmaps move between tiles through a static pool that every instance shares, so released tiles
 * supply the bitmaps for new ones. When a task marks its tile loaded, _tileLoaded moves the tile
 * from the in-flight list to the rendered lists and asks the page to refresh; cancelRendering and
 * freeMemory undo that bookkeeping.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class ScreenRendering implements IRenderingImpl {

    private final Context _context;

    /**
     * Static, so every instance shares it; it saves allocating a new bitmap for each tile that
     * comes into view.
     */
    static ConcurrentLinkedQueue<Bitmap> _bitmapPool = new ConcurrentLinkedQueue<Bitmap>();

    private final int _tileSize;
    Point _pivot = new Point();

    List<Task<TilesGrid, Object>> _orderingTasks = new ArrayList<Task<TilesGrid, Object>>();
    List<Tile> _renderingTiles = new ArrayList<Tile>();
    List<Tile> _renderedTiles = new ArrayList<Tile>();
    Handler _handler = SafeHandler.getInstance().createHandler();

    private final Rect _visibleRect = new Rect();

    SingleThreadExecutor _executor = new SingleThreadExecutor();

    /**
     * Registered on each tile that render() starts. Tile.reset() also fires a load-state change,
     * with the tile unloaded, which the isLoaded check ignores; so only a finished render moves a
     * tile into the rendered lists and triggers a page refresh.
     */
    EventListener<Void> _tileLoaded = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void args) {
            Tile t = (Tile) sender;
            if (!t.isLoaded()) {
                return;
            }
            _renderingTiles.remove(sender);
            t._grid._renderedTiles.add(t);
            t._grid._document.performRefreshed();
            _renderedTiles.add((Tile) sender);
        }
    };

    public ScreenRendering(Context context, int tileSize) {
        _tileSize = Pixels.convertDipsToPixels(context, tileSize);
        _context = context;
    }

    @Override
    @SuppressLint("NewApi")
    public void cancelRendering() {
        for (Task<TilesGrid, Object> t : _orderingTasks) {
            t.cancel();
        }

        // Bitmaps of in-flight tiles go back to this pool before reset(), which cancels each
        // tile's task; nulling _bmp first keeps reset() from also adding the same bitmap to
        // TileBitmapPool.
        for (Tile t : _renderingTiles) {
            if (t._bmp != null) {
                _bitmapPool.add(t._bmp);
                t._bmp = null;
            }
            t.reset();
        }

        _renderingTiles.clear();
        _orderingTasks.clear();
        _executor.clear();
    }

    /**
     * The page origin sits at pivot, so the screen's top-left corner is at -pivot in page
     * coordinates; for example, a page at (0, -300) on a 1080x1920 display gives left 0, top 300,
     * right 1080, bottom 2220.
     */
    private void computeVisibleRect(Point pivot) {
        _visibleRect.left = -pivot.x;
        _visibleRect.top = -pivot.y;

        Point displaySize = DeviceUtils.getDisplaySize(_context);
        _visibleRect.right = _visibleRect.left + displaySize.x;
        _visibleRect.bottom = _visibleRect.top + displaySize.y;
    }

    @Override
    public void render(DocumentPage page, float scale, float zoom) {

        if (page != null) {
            DeviceUtils.getDisplaySize(_context);
            Point locationOnScreen = page.getLocationOnScreen();

            float scaledTile = page.getScaledTile(scale, zoom);

            computeVisibleRect(locationOnScreen);

            // Divisions truncate toward zero, and right and bottom get +1 to form exclusive
            // bounds; for example, scaledTile 512 with top 300 and bottom 2220 gives rows 0 up to
            // but not including 5.
            int left = (int) (_visibleRect.left / scaledTile);
            int top = (int) (_visibleRect.top / scaledTile);
            int right = (int) ((_visibleRect.right / scaledTile) + 1);
            int bottom = (int) ((_visibleRect.bottom / scaledTile) + 1);
            TilesGrid grid = page.getGrid(zoom);

            // Release the tiles outside the visible area
            for (int i = 0; i < grid._tilesGrid.length; i++) {
                for (int j = 0; j < grid._tilesGrid[i].length; j++) {
                    Tile t = grid._tilesGrid[i][j];

                    // The outer grid index is tested against the vertical range and the inner
                    // index against the horizontal range.
                    if (!(j >= left && j < right && i >= top && i < bottom)) {
                        if (t._bmp != null) {
                            _bitmapPool.add(t._bmp);
                            t._bmp = null;
                        }
                        t.reset();
                        _renderedTiles.remove(t);
                    }
                }
            }

            // This runs as a separate pass after all releases, so the bitmaps freed above are
            // already in the pool when the polls below take from it.
            for (int i = 0; i < grid._tilesGrid.length; i++) {
                for (int j = 0; j < grid._tilesGrid[i].length; j++) {
                    Tile t = grid._tilesGrid[i][j];

                    if (j >= left && j < right && i >= top && i < bottom) {
                        // A tile whose task is still referenced is skipped, so no second task
                        // starts for it until reset() clears _genBmp.
                        if (!t.isLoaded() && t._genBmp == null) {
                            // Reset event, maybe already there
                            t.removeLoadStateChanged(_tileLoaded);
                            t.onLoadStateChanged(_tileLoaded);

                            _renderingTiles.add(t);

                            t._bmp = _bitmapPool.poll();
                            if (t._bmp == null) {
                                t._bmp = Bitmap.createBitmap(_tileSize, _tileSize, Bitmap.Config.ARGB_8888);
                            }

                            t._genBmp = new TileRenderingTask(t);

                            if (t._bmp != null) {
                                t._genBmp.executeOnExecutor(_executor);
                            }
                        }
                    }

                }
            }
        }

    }

    @Override
    public int getTileSize() {
        return _tileSize;
    }

    @Override
    public void freeMemory() {

        cancelRendering();

        // cancelRendering runs first, so in-flight tiles are released before finished ones; this
        // loop walks over a copy of the list, and the list is cleared once every tile is released.
        for (Tile t : new ArrayList<Tile>(_renderedTiles)) {
            if (t._bmp != null) {
                _bitmapPool.add(t._bmp);
                t._bmp = null;
            }
            t.reset();
        }

        _renderedTiles.clear();
    }

}
