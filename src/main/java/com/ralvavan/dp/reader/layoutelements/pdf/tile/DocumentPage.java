/*
 * Manages one PDF page as a set of tile grids, one per zoom level, and decides which tiles are
 * visible and should be rendered. getGrid creates grids lazily and subscribes to each tile's
 * events. When a tile finishes loading, it goes into a static LRU cache shared by all pages, whose
 * eviction resets the tile, and a refresh event lets the view redraw. Page size and search
 * highlights come from the PDF library on an executor. setOriginalSize sets the content scale and
 * setCurrentScale picks the active grid, which draw and render then use.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.os.TaskWait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

@SuppressLint("NewApi")
public class DocumentPage {

    /**
     * Grids keyed by zoom. getGrid fills this map, and _sortedGrids holds the same grids ordered
     * by zoom.
     */
    HashMap<Float, TilesGrid> _grids;
    final String _pdfPath;
    final int _pageIndex;
    /**
     * Static and shared by every page: tiles whose rendering is in progress. A tile leaves it when
     * its load state changes, and cancelRenderingTiles reads a copy of it.
     */
    protected static List<Tile> _renderingTiles = new ArrayList<Tile>();
    /**
     * Static cache of loaded tiles keyed by tile id. It is sized by the first page constructed and
     * is null before that and after release.
     */
    static LruCache<Long,Tile> _renderedTiles = null;
    Size _pageSize = null;
    /**
     * Reused by getVisibleRect, so every caller receives this same mutable instance.
     */
    final Rect _visibleRect = new Rect();
    private Point _displaySize = null;
    /**
     * View width divided by crop width, set in setOriginalSize; it stays 0 until then.
     */
    float _contentScale;
    float _currentScale;
    /**
     * Zoom of the grid held in _currentGrid; only setCurrentScale changes it.
     */
    float _currentTileZoom;
    final private View _parentView;
    private TilesGrid _currentGrid;
    int _tileSize;
    int _tileBackgroundColor;
    private RectF _cropRect;
    private float _originalViewWidth;
    private float _originalViewHeight;
    private List<RectF> _highlights;

    /**
     * Visible tile index bounds, start inclusive and end exclusive, computed by
     * computeVisibleIndex and tested by isVisible.
     */
    private int _startH;
    private int _endH;
    private int _startV;
    private int _endV;

    final private IExecutor _executor = PdfContainerNewLib.getExecutor();
    private final Event<Void> _refreshedEvent = new Event<Void>();
    private final Point _locationOnScreen = new Point();
    /**
     * The comparator returns 0 for equal zooms, so the set keeps at most one grid per zoom.
     */
    ConcurrentSkipListSet<TilesGrid> _sortedGrids = new ConcurrentSkipListSet<TilesGrid>(new Comparator<TilesGrid>() {
        @Override
        public int compare(TilesGrid lhs, TilesGrid rhs) {
            if (lhs._zoom < rhs._zoom) {
                return -1;
            }
            if (lhs._zoom > rhs._zoom) {
                return 1;
            }
            return 0;
        }
    });

    public DocumentPage(final View parentView, final String pdfPath, final int index, final RectF cropRect, int tileSize, final Size size) {
        _grids = new HashMap<Float, TilesGrid>();

        // The first page constructed sizes the shared tile cache; later pages reuse it even if
        // their tile size differs.
        if(_renderedTiles == null) {
            initLruCache(tileSize);
        }

        _parentView = parentView;
        _pdfPath = pdfPath;
        _pageIndex = index;
        _cropRect = cropRect;
        _tileSize = tileSize;
        _pageSize = size;
        computeLocationOnScreen();
    }

    public DocumentPage(final View parentView, final String pdfPath, final int index, final Rect cropRect, int tileSize, final Size size) {
        _grids = new HashMap<Float, TilesGrid>();

        if(_renderedTiles == null) {
            initLruCache(tileSize);
        }

        _parentView = parentView;
        _pdfPath = pdfPath;
        _pageIndex = index;
        _tileSize = tileSize;
        _pageSize = size;
        // The crop may be given as page fractions; computeRect scales it, and a null or empty crop
        // becomes the whole page, or an empty rect if the page size cannot be read.
        _cropRect = computeRect(cropRect);
        if(_cropRect == null) {
            Size pageSize = getPageSize();
            _cropRect = pageSize != null ? new RectF(0, 0, (float) pageSize.width, (float) pageSize.height) : new RectF();
        }
        computeLocationOnScreen();
    }

    /**
     * Example: a 256 pixel tile takes 256*256*4/1024 = 256 KB, so a free-memory figure of 51200
     * gives 25600/256 = 100 cache entries.
     */
    static void initLruCache(int tileSize) {
        // Half of the free memory divided by the size of one tile in KB
        int maxElements = (int) (MemoryUtil.freeMemory() * 0.5 / (tileSize*tileSize*4 / 1024.f));

        _renderedTiles = new LruCache<Long,Tile>(maxElements) {
            // Resets a tile whenever it leaves the cache or is replaced by a different tile, but
            // not when the same tile is put again under its key.
            protected final void entryRemoved(boolean evicted, Long key, Tile oldValue, Tile newValue) {
                if(oldValue != newValue)
                    oldValue.reset();
            }
        };
    }

    /**
     * Turns the visible rect into tile indices. size is one tile's on-screen extent. Example: tile
     * 256, content scale 1, current scale 2, tile zoom 2 gives 256; a visible span from x 300 to
     * 900 gives _startH 1 and _endH (int)(900/256+1) = 4, so columns 1 to 3.
     */
    public void computeVisibleIndex() {
        final float size = _currentScale * _contentScale / _currentTileZoom * _tileSize;
        Rect rect = getVisibleRect();
        _startH = (int) (rect.origin.x / size);
        _startV = (int) (rect.origin.y / size);
        // The +1 keeps the partly visible last tile inside the exclusive end bound.
        _endH = (int) (((rect.origin.x + rect.size.width) / size) + 1);
        _endV = (int) (((rect.origin.y + rect.size.height) / size) + 1);
    }

    /**
     * Uses the bounds from the last computeVisibleIndex call; i is tested against the horizontal
     * range and j against the vertical one.
     */
    boolean isVisible(final Tile tile) {
        return (tile.i >= _startH && tile.i < _endH && tile.j >= _startV && tile.j < _endV);
    }

    /**
     * Returns null for a null or empty rect; the constructor then falls back to the whole page.
     */
    private RectF computeRect(Rect rect) {
        RectF rectF = null;
        if(rect != null && !rect.isEmpty()) {
            rectF = Constants.convertToAndroidRect(rect);
        }
        // A rect with left at most 1 and right at most 1.1 is taken as page fractions and scaled
        // to page units. For example, right 0.5 on a 600-wide page becomes 300. If the page size
        // is unknown, the fractions are returned unscaled.
        if(rectF != null && rectF.left <= 1 && rectF.right <= 1.1f) {
            Size pageSize = getPageSize();
            if(pageSize != null) {
                rectF.left *= pageSize.width;
                rectF.top *= pageSize.height;
                rectF.right *= pageSize.width;
                rectF.bottom *= pageSize.height;
            }
        }
        return rectF;
    }

    /**
     * The first call for a zoom builds a grid of crop size times zoom and subscribes to every
     * tile's load and alpha events; later calls return the stored grid. The float key must match
     * exactly, or a new grid is made.
     */
    public TilesGrid getGrid(float zoom) {
        TilesGrid tilesGrid = _grids.get(zoom);
        if (tilesGrid == null) {
            tilesGrid = new TilesGrid(this, zoom, _cropRect.width() * zoom, _cropRect.height() * zoom, _tileSize);
            _grids.put(zoom, tilesGrid);
            _sortedGrids.add(tilesGrid);

            for(Tile tile : tilesGrid) {
                tile.onLoadStateChanged(_tileLoaded);
                tile.onAlphaChanged(_alphaChanged);
            }

        }
        return tilesGrid;
    }

    /**
     * Redraws on an alpha change only when the tile is both visible and loaded.
     */
    EventListener<Void> _alphaChanged = new EventListener<Void>() {
        @Override
        public void onNotify(Object s, Void e) {
            Tile tile = (Tile) s;
            if (tile.isVisible()
                    && tile.isLoaded()) {
                performRefreshed();
            }
        }
    };

    /**
     * On load, the tile is cached and a refresh is raised. On any state change the tile leaves the
     * rendering list, but only while the shared cache exists.
     */
    EventListener<Void> _tileLoaded = new EventListener<Void>() {
        @Override
        public void onNotify(Object s, Void e) {
            Tile tile = (Tile) s;
            if (tile.isLoaded()) {
                if(_renderedTiles != null) {
                    _renderedTiles.put(tile._id, tile);
                }
                performRefreshed();
            }
            if(_renderedTiles != null) {
                _renderingTiles.remove(s);
            }
        }
    };

    /**
     * Blocks on the executor while the PDF library reads the size. The result is null on an
     * exception or a document with no pages, and a null result makes the next call try again.
     */
    public Size getPageSize() {
        if(_pageSize == null) {
            _pageSize = new TaskWait<Object,Size>(null) {
                @Override
                public Size doInBackground() {

                    try {
                        PdfContainerNewLib.getInstance().open(_pdfPath);
                        if (PdfContainerNewLib.getInstance().CountPages() > 0) {
                            Size sizeReturned = PdfContainerNewLib.getInstance().GetPageSize(_pageIndex);
                            return sizeReturned;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    return null;
                }
            }.executeOnExecutorWait(_executor);
        }
        return _pageSize;
    }

    /**
     * An empty query clears highlights and redraws at once. Otherwise every match on this page is
     * searched on the executor and replaces the highlights; a null result keeps the old ones.
     */
    public void highlightText(final String txt) {
        if(TextUtils.isEmpty(txt)) {
            if(_highlights != null) {
                _highlights.clear();
            }
            performRefreshed();
            return;
        }

        Task<Object,List<RectF>> task = new Task<Object,List<RectF>>(null) {
            @Override
            public List<RectF> doInBackground() {
                PdfContainerNewLib.getInstance().open(_pdfPath);
                PdfContainerNewLib.getInstance().CountPages();
                List<RectF> rects = PdfContainerNewLib.getInstance().searchAll(_pageIndex, txt);
                PdfContainerNewLib.getInstance().close();
                return rects;
            }

            @Override
            public void postExecute(List<RectF> result) {
                if(result != null) {
                    _highlights = result;
                }
                performRefreshed();
            }

        };

        task.executeOnExecutor(_executor);
    }

    public RectF getCropRect() {
        return _cropRect;
    }


    public void setCropRect(RectF rect) {
        _cropRect = rect;
    }

    /**
     * Example: a 1080-wide view on a 540-wide crop gives content scale 2. The sizes are stored
     * either way, but the scale is left unchanged when a size is not positive or the crop is
     * empty.
     */
    public void setOriginalSize(float w, float h) {
        _originalViewWidth = w;
        _originalViewHeight = h;

        if(_originalViewWidth > 0 && _originalViewHeight > 0 && !_cropRect.isEmpty()) {
            float ratio = _originalViewWidth / (_cropRect.width() * 1.f);
            _contentScale = ratio;
        }
    }

    public float getContentScale() {
        return _contentScale;
    }

    public void setTileBackgroundColor(int color) {
        _tileBackgroundColor = color;
    }

    public void draw(Canvas canvas, boolean performScale, float scale) {
        if(_currentGrid != null) {
            _currentGrid.draw(canvas, performScale, scale);
        }
    }

    Paint _highlightPaint = new Paint();
    RectF _highlightRect = new RectF();

    /**
     * Maps each highlight from page units by content scale times current scale. It then grows the
     * highlight by the style padding and by scale2 on every side, fills it, and strokes a border
     * only when the style has a border color.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highlightStyle, float scale2) {
        if(_highlights != null && highlightStyle != null) {

            Matrix matrix = new Matrix();
            float scale = _contentScale* _currentScale;
            matrix.postScale(scale, scale);

            for(RectF rect : _highlights) {
                _highlightRect.set(rect);
                matrix.mapRect(_highlightRect);
                _highlightPaint.setColor(highlightStyle.getColor());
                _highlightPaint.setAlpha((int)(highlightStyle.getAlpha() * 255));
                _highlightPaint.setStyle(Paint.Style.FILL);
                _highlightRect.left -= highlightStyle.getPadding();
                _highlightRect.top -= highlightStyle.getPadding();
                _highlightRect.right += highlightStyle.getPadding();
                _highlightRect.bottom += highlightStyle.getPadding();
                // A negative inset enlarges the rect.
                _highlightRect.inset(-scale2, -scale2);
                canvas.drawRect(_highlightRect, _highlightPaint);
                if(highlightStyle.getBorderColor() != null) {
                    _highlightPaint.setColor(highlightStyle.getBorderColor());
                    _highlightPaint.setAlpha((int)(highlightStyle.getAlpha() * 255));
                    _highlightPaint.setStyle(Paint.Style.STROKE);
                    _highlightPaint.setStrokeWidth(highlightStyle.getThickness());
                    canvas.drawRect(_highlightRect, _highlightPaint);
                }
            }
        }
    }

    public void onRefreshed(EventListener<Void> listener) {
        _refreshedEvent.add(listener);
    }

    public void removeRefreshedListener(EventListener<Void> listener) {
        _refreshedEvent.remove(listener);
    }

    public void performRefreshed() {
        _refreshedEvent.dispatch(this, null);
    }

    /**
     * Updates the view's screen offset, then the visible tile bounds, which depend on it.
     */
    public void computeLocationOnScreen() {
        int[] location = new int[2];
        _parentView.getLocationOnScreen(location);
        _locationOnScreen.x = location[0];
        _locationOnScreen.y = location[1];
        computeVisibleIndex();
    }

    public Point getLocationOnScreen() {
        return _locationOnScreen;
    }

    /**
     * Same on-screen tile size formula as computeVisibleIndex, with scale and scale2 in place of
     * current scale and tile zoom.
     */
    public float getScaledTile(float scale, float scale2) {
        return getContentScale() * scale / scale2 * _tileSize;
    }

    /**
     * The negated screen offset gives the visible origin inside the view, and the display size
     * gives its extent. For example, a view at screen y -500 is visible from 500 pixels down.
     */
    public Rect getVisibleRect() {
        _visibleRect.origin.x = -_locationOnScreen.x;
        _visibleRect.origin.y = -_locationOnScreen.y;
        if(_displaySize == null) {
            _displaySize = DeviceUtils.getDisplaySize(_parentView.getContext());
        }
        _visibleRect.size.width = _displaySize.x;
        _visibleRect.size.height = _displaySize.y;
        return _visibleRect;
    }

    /**
     * Iterates a copy so the shared list can change meanwhile. Only this page's tiles that have a
     * bitmap generator and are off screen are reset.
     */
    public void cancelRenderingTiles() {
        List<Tile> renderingTiles = new ArrayList<Tile>(_renderingTiles);
        for (Tile r : renderingTiles) {
            if(r._grid._document == this) {
                if(r._genBmp != null ) {
                    if(!r.isVisible())
                        r.reset();
                }
            }
        }
    }

    /**
     * Renders the unloaded tiles of the grid for that zoom that intersect rect. The row count is
     * read from column 0.
     */
    public void render(float scale, Rect rect) {
        TilesGrid grid = getGrid(scale);
        for(int h = 0; h < grid._tilesGrid.length; h++) {
            for (int v = 0; v < grid._tilesGrid[0].length; v++) {
                Tile tile = grid._tilesGrid[h][v];
                if(!tile.isLoaded())  {
                    if(tile.intersect(rect)) {
                        tile.render();
                    }
                }
            }
        }
    }

    /**
     * Uses the grid for scale only when no grid is current; otherwise it renders the grid chosen
     * by setCurrentScale, after cancelling off-screen tiles.
     */
    @SuppressLint("NewApi")
    public void render(float scale) {
        if (_currentGrid == null) {
            _currentGrid = getGrid(scale);
        }

        cancelRenderingTiles();

        _currentGrid.render();
    }

    /**
     * Evicting all entries resets each tile through entryRemoved before the bitmap pool is
     * released; both are shared by every page.
     */
    public void reset() {
        if(_renderedTiles != null) _renderedTiles.evictAll();
        TileBitmapPool.getInstance().release();
    }

    public float getCurrentScale() {
        return _currentScale;
    }

    /**
     * Switches the active grid only when the tile zoom changes or none is set. The lookup does not
     * create a grid, so it stays null until getGrid has made one for that zoom.
     */
    public void setCurrentScale(float currentScale, float scale) {
        _currentScale = currentScale;
        if (_currentTileZoom != scale || _currentGrid == null) {
            _currentTileZoom = scale;
            final TilesGrid grid = _grids.get(_currentTileZoom);
            cancelRenderingTiles();
            _currentGrid = grid;
        }
    }

    /**
     * Drops the shared cache without evicting it, so the next page constructed builds a new one
     * sized for its tile size.
     */
    public static void release() {
        TileBitmapPool.getInstance().release();
        _renderedTiles = null;
    }
}
