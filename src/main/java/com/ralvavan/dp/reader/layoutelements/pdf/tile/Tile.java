/*
 * Holds one square piece of a page's grid: its position (i, j), the bitmap it draws and the render
 * task that fills that bitmap. Its geometry is derived lazily: computeScale recomputes the scaled
 * tile edge and the tile's rectangle in page coordinates only when the page's current scale
 * changes, and the visibility tests and draw() call it first. render() takes a bitmap from
 * TileBitmapPool and starts a TileRenderingTask. When the tile is marked loaded, it fires its
 * load-state event and starts a 0-to-255 fade that draw() applies as alpha. reset() undoes all of
 * this and returns the bitmap to the pool.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.os.IExecutor;

import java.util.concurrent.atomic.AtomicLong;

public class Tile {

    private static final boolean ENABLE_DEBUG = false;

    private static AtomicLong IdGenerator = new AtomicLong(0);

    private final Event<Void> _loadStateChangedEvent = new Event<Void>();

    private final Event<Void> _alphaChangedEvent = new Event<Void>();

    long _id;

    private Paint _tileBackgroundPaint;
    /**
     * Pending or finished render task; while it is non-null, neither render() here nor
     * ScreenRendering.render() starts another, so only reset() reopens the tile for rendering.
     */
    TileRenderingTask _genBmp;
    public long _lastRendered;
    long _lastDrawn;

    /**
     * Tile bounds in page coordinates at the current scale, cached by computeScale and used as the
     * destination rectangle in draw().
     */
    private final Rect _tileRect = new Rect();
    private final Paint _bitmapDisplay = new Paint(Paint.FILTER_BITMAP_FLAG);

    boolean _isLoaded;

    Bitmap _bmp;

    // Column index of the tile in its grid
    int i;

    // Row index of the tile in its grid
    int j;

    TilesGrid _grid;

    float _currentScale;

    int _tileSize;

    RectF _targetRect;

    int _distance = -1;

    IExecutor _executor;;

    int _alpha = 0;
    private final AnimationMultiple _anim;

    float _zoom;
    boolean _lastTile;

    float _scaledTile;

    public Tile() {
        _id = IdGenerator.incrementAndGet();
        _executor = PdfContainerNewLib._executor;
        _id += 1;
        enableQuality(!ENABLE_DEBUG);
        _anim = new AnimationMultiple();
        // Each animation step stores its first value as _alpha and notifies the alpha-changed
        // listeners.
        _anim.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {
            @Override
            public void onAnimationMultipleChanged(Object sender, float[] values) {
                _alpha = (int) values[0];

                fireAlphaChanged();
            }
        });
    }

    public void reset() {
        if (_genBmp != null) {
            _genBmp.cancel();
        }

        // The bitmap always goes back to TileBitmapPool here, so a caller that wants it in a
        // different pool must null _bmp before calling reset(), as ScreenRendering does.
        if (_bmp != null) {
            TileBitmapPool.getInstance().add(_bmp);
        }

        _bmp = null;
        // isLoaded(false) fires the load-state event and also starts a fade; the stopAnimation
        // call at the end halts that fade, so the tile stays at alpha 0.
        if (isLoaded()) {
            isLoaded(false);
        }

        _genBmp = null;
        _lastDrawn = 0;
        _distance = -1;
        _alpha = 0;
        _anim.stopAnimation();
    }

    private float computeScaledTile() {
        DocumentPage page = _grid._document;

        // Example: content scale 1, page scale 4 and zoom 2 with a 256-pixel tile give 1 * 4 / 2 *
        // 256 = 512.
        float scaleF = page._contentScale * _currentScale / _zoom;
        float scaledTile = scaleF * _tileSize;

        return scaledTile;
    }

    /**
     * Tile (i, j) covers s*i to s*i+s horizontally and s*j to s*j+s vertically, truncated to ints;
     * s=256, i=2, j=1 gives left 512, top 256, right 768, bottom 512.
     */
    public void getScaledRect(float scaledTile, Rect rect) {
        rect.left = (int) (scaledTile * i);
        rect.top = (int) (scaledTile * j);
        rect.right = (int) (scaledTile * i + scaledTile);
        rect.bottom = (int) (scaledTile * j + scaledTile);
    }

    /**
     * Maps the rect to an exclusive tile index range; for example, x from 300 to 900 with s=256
     * gives columns 1 to 3, and an edge exactly on a boundary, such as right=768, still counts
     * column 3.
     */
    public boolean intersect(Rect rect) {
        computeScale();
        float scaledTile = _scaledTile;
        int left = (int) (rect.left / scaledTile);
        int top = (int) (rect.top / scaledTile);
        int right = (int) ((rect.right / scaledTile) + 1);
        int bottom = (int) ((rect.bottom / scaledTile) + 1);

        return i >= left && i < right && j >= top && j < bottom;

    }

    public boolean intersect(Constants.Rect rect) {
        computeScale();

        float scaledTile = _scaledTile;
        int left = (int) (rect.origin.x / scaledTile);
        int top = (int) (rect.origin.y / scaledTile);
        int right = (int) ((rect.origin.x + rect.size.width) / scaledTile + 1.0);
        int bottom = (int) ((rect.origin.y + rect.size.height) / scaledTile + 1.0);

        return i >= left && i < right && j >= top && j < bottom;
    }

    public boolean isVisible() {

        computeScale();
        boolean r = false;

        r = intersect(_grid._document.getVisibleRect());

        return r;
    }

    /**
     * Requires the whole tile to lie inside the page's visible rect, unlike isVisible, which
     * accepts any overlap.
     */
    public boolean isTotallyVisible() {
        computeScale();
        DocumentPage page = _grid._document;

        float scaledTile = getScaledTile();

        return page.getVisibleRect().contains(i * scaledTile, j * scaledTile, (i * scaledTile)
                + scaledTile, (j * scaledTile) + scaledTile);
    }

    /**
     * Insets the tile by scaledTile*percentage/2 on each side and requires that inner box to be
     * visible; with s=256 and percentage 0.5 the inset is 64, so the central 128x128 square must
     * be on screen.
     */
    public boolean isPartiallyVisible(float percentage) {

        computeScale();
        DocumentPage page = _grid._document;

        float scaledTile = getScaledTile();
        float partialVisible = (scaledTile * (percentage / 2));

        return page.getVisibleRect().contains((i * scaledTile) + partialVisible, (j * scaledTile)
                + partialVisible, (i * scaledTile) + (scaledTile - partialVisible), (j * scaledTile)
                + (scaledTile - partialVisible));
    }

    @SuppressLint("NewApi")
    public void render() {
        // Unlike ScreenRendering.render(), this path registers the tile in DocumentPage's static
        // list, uses TileBitmapPool and adds no load-state listener.
        if (!_isLoaded && _genBmp == null) {
            DocumentPage._renderingTiles.add(Tile.this);

            _bmp = TileBitmapPool.getInstance().poll();
            if (_bmp == null) {
                _bmp = Bitmap.createBitmap(_tileSize, _tileSize, Bitmap.Config.ARGB_8888);
            }

            _genBmp = new TileRenderingTask(Tile.this);

            if (_bmp != null) {
                _genBmp.executeOnExecutor(_executor);
            }
        }
    }

    private void enableQuality(boolean flag) {
        if (flag) {
            _bitmapDisplay.setAntiAlias(true);
            _bitmapDisplay.setDither(true);
            _bitmapDisplay.setFilterBitmap(true);
        } else {
            _bitmapDisplay.setAntiAlias(false);
            _bitmapDisplay.setDither(false);
            _bitmapDisplay.setFilterBitmap(false);
        }
    }

    public void draw(Canvas canvas, boolean draw, float alpha) {

        // Nothing is drawn until the tile is marked loaded. The fade alpha (0 to 255) is scaled by
        // the alpha argument, so 200 * 0.5 = 100, and the whole bitmap is stretched into
        // _tileRect.
        if (canvas != null && _bmp != null && _isLoaded) {
            Long key = _id;
            DocumentPage._renderedTiles.get(key);

            computeScale();
            _bitmapDisplay.setAlpha((int) (_alpha * alpha));

            canvas.drawBitmap(_bmp, null, _tileRect, _bitmapDisplay);

            _lastDrawn = System.currentTimeMillis();

        }
    }

    public void onLoadStateChanged(EventListener<Void> listener) {
        _loadStateChangedEvent.add(listener);
    }

    public void removeLoadStateChanged(EventListener<Void> listener) {
        _loadStateChangedEvent.remove(listener);
    }

    public void onAlphaChanged(EventListener<Void> listener) {
        _alphaChangedEvent.add(listener);
    }

    protected void fireAlphaChanged() {
        _alphaChangedEvent.dispatch(this, null);
    }

    public void fireLoadStateChanged() {
        _loadStateChangedEvent.dispatch(Tile.this, null);
    }

    /**
     * Acts only on a real change, so repeated calls neither restart the fade nor fire again; a
     * change to false also fires, which ScreenRendering's listener ignores.
     */
    public void isLoaded(boolean value) {
        if (_isLoaded != value) {
            _isLoaded = value;

            _anim.startAnimation(0, 255f, 500);

            fireLoadStateChanged();
        }
    }

    public boolean isLoaded() {
        return _isLoaded;
    }

    private void computeScale() {

        // Recomputes only on first use, while the rect is still empty, or when the page's scale
        // differs from the cached one.
        if (_currentScale != _grid._document._currentScale || _tileRect.isEmpty()) {
            _currentScale = _grid._document._currentScale;

            _scaledTile = computeScaledTile();
            getScaledRect(_scaledTile, _tileRect);
        }
    }

    /**
     * Returns the value cached by the last computeScale(); it is 0 before the first call.
     */
    public float getScaledTile() {
        return _scaledTile;
    }
}
