/*
 * Displays one PDF page as a view that hands its drawing to a DocumentPage created in
 * setDataSource. Each new current scale from setCurrentScale recomputes a fit scale and a tile
 * zoom level snapped to precomputed thresholds. When the total scale is above the tiling scale,
 * tiles are rendered only once scale changes have stopped for 200 ms, and are then drawn. At or
 * below that scale onDraw draws no tiles and only notifies the load listener. Search highlights
 * are drawn in both cases, pulsed by an animation that sets the zoom passed to drawHighlights.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.search.SearchState;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;

import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Tiled view of one PDF page; tiles are rendered and drawn above the tiling scale (a total scale
 * of 1.2 when tiles are used only when zoomed), otherwise the tile listener is notified directly
 * from onDraw.
 */
public class TileView extends AbsTileView {

    private boolean _stopDrawing;
    /**
     * Shared by all instances and set once, by the first view constructed; pages created later
     * reuse it.
     */
    private static int TILE_SIZE = 0;

    private final Handler _handler = SafeHandler.getInstance().createHandler();

    private boolean _pauseRendering;

    /** Total scale above which tiles are rendered and drawn. */
    private float _tilingScale = 1.2f;

    private DocumentPage _documentPage;

    private PDFTileView.TileViewLoadListener _listener;

    public interface AsyncRequest<T> {
	public void process(T object);
    }

    private LEPDFDescription _lePDFDescription;

    private HighlightStyle _highlight;

    /**
     * Set once the thresholds in _seuilsSet are built; they are never rebuilt, so they stay tied
     * to the first fit scale.
     */
    private boolean _seuilsSetInitialized;

    /**
     * Computed once per view, the first time computeScale has a page and a width, and kept across
     * later data sources.
     */
    private Float _firstFitScale = null;

    /**
     * True from a scale change above the tiling scale until _scaleHappenedRunnable runs; render
     * and preloadRect issue no tile render meanwhile.
     */
    private boolean _scaleHappened;

    // Size of original image.
    private float _originalWidth, _originalHeight;

    // Best fit to canvas scale
    private float _fitScale;

    private float _totalScale;

    private float _currentScale = 1f;
    private float _firstScale = 0f;

    private float _maxTilingZoom = Float.MAX_VALUE;

    private boolean _forceRenderOutsideVisible;

    private boolean _fastRender;
    private Constants.Rect _preloadRect;
    protected Rect _tileRect = new Rect();

    private final NavigableSet<Float> _seuilsSet = new ConcurrentSkipListSet<Float>();

    Rect _lastVisiRect = new Rect();

    Rect _visibleRect = new Rect();
    private float _currentTileZoomLevel, _lastTileZoom = 0;

    private int _tileBackgroundColor = 0;

    public TileView(Context context) {
	super(context);
	if (TILE_SIZE == 0) {
	    if (ReaderConfig.debugOverlay) {
		TILE_SIZE = 196;
	    } else {
		TILE_SIZE = Pixels.convertDipsToPixels(context, 256);
	    }
	}
	// The animation runs forward then back, and each value it reports becomes the zoom given to
	// drawHighlights; postInvalidate schedules the redraw on the UI thread from whatever thread
	// the callback runs on.
	animHighlight.setAutoReversed(true);
	animHighlight.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

	    @Override
	    public void onAnimationMultipleStopped(Object pSender) {
	    }

	    @Override
	    public void onAnimationMultipleStarted(Object pSender) {
	    }

	    @Override
	    public void onAnimationMultipleEnded(Object pSender) {

	    }

	    @Override
	    public void onAnimationMultipleChanged(Object pSender, float[] pValues) {
		zoom = pValues[0];
		postInvalidate();
	    }
	});
    }

    @Override
    public void setDataSource(LEPDFDescription description) {
	_lePDFDescription = description;
	// The original size and background color are passed before the first render, so values set
	// before this call apply to the new page.
	_documentPage = new DocumentPage(this, description.getFileSource().getAbsoluteFilePath(), description.getPageIndex(), _lePDFDescription.getSrcRect(), TILE_SIZE, _lePDFDescription.getPdfPageSize());
	_documentPage.setOriginalSize(_originalWidth, _originalHeight);
	_documentPage.setTileBackgroundColor(_tileBackgroundColor);
	_documentPage.onRefreshed(_refreshedListener);

	_lePDFDescription.setPdfPageSize(_documentPage.getPageSize());
	_highlight = _lePDFDescription.getParentPage().getReaderSettings().getSearchSettings().getHighlightStyle();
	// A search still active when the page loads is highlighted on it too.
	if (!TextUtils.isEmpty(SearchState.lastSearchText)) {
	    highlightText(SearchState.lastSearchText);
	}

	render();
	// The new page has been given no scale yet: the next one received is applied, even if equal to the last.
	_currentScale = 0f;
    }

    @Override
    public void setOriginalSize(float pOriginalWidth, float pOriginalHeight) {
	_originalWidth = pOriginalWidth;
	_originalHeight = pOriginalHeight;
	if (_documentPage != null) {
	    _documentPage.setOriginalSize(_originalWidth, _originalHeight);
	}
    }

    private void computeCurrentTileZoom() {
	_lastTileZoom = _currentTileZoomLevel;
	float toRoundTo = getSeuilZoomLevel(_fitScale, true);
	// Roundto newTileZoom seuil
	_currentTileZoomLevel = getSeuilZoomLevel(_fitScale, true);
	float diff = Math.abs(_currentTileZoomLevel - _lastTileZoom);
	// Both calls give the same thresholded level, so the new level is kept whenever it differs
	// from the last one, and otherwise stays equal to it.
	if (Math.abs(_currentTileZoomLevel - toRoundTo) < diff) {
	    _currentTileZoomLevel = toRoundTo;
	} else if (_lastTileZoom != 0) {
	    _currentTileZoomLevel = _lastTileZoom;
	}
    }

    private boolean _firstFitScaleInitialized = false;

    /**
     * Nothing is computed until the page has a non-empty crop rect and the view a width.
     */
    private void computeScale() {
	if (_documentPage == null || _documentPage.getCropRect().isEmpty() || getWidth() == 0) {
	    return;
	}
	if (!_firstFitScaleInitialized) {
	    // Divides by the total scale so the first fit is measured at a total scale of one, e.g.
	    // width 1080, total scale 2 and crop width 540 give 1.
	    _firstFitScale = (float) getWidth() / _totalScale / _documentPage.getCropRect().width();

	    _firstFitScaleInitialized = true;
	}
	// Scale that fits the crop rect to the view width, e.g. 1080 / 540 = 2.
	_fitScale = (float) getWidth() / _documentPage.getCropRect().width();
	computeCurrentTileZoom();
	if (_documentPage != null) {
	    _documentPage.setCurrentScale(_currentScale, _currentTileZoomLevel);
	}
    }

    /**
     * Rounds up to the next multiple of 1/roundTo, e.g. roundTo(1.1f, 3) = ceil(3.3) / 3 = 4/3 ≈
     * 1.333.
     */
    public static float roundTo(float value, float roundTo) {
	return (float) (Math.ceil(value * roundTo) / roundTo);
    }

    private float getSeuilZoomLevel(float zoomLevel, boolean tryRound) {
	// The thresholds are built on the first rounding call, through non-rounding calls so the loop
	// does not re-enter this block; this needs _firstFitScale set first.
	if (!_seuilsSetInitialized && tryRound) {
	    // Precompute the zoom thresholds in thirds of the first fit scale
	    for (float i = 0; i < 10f; i += 0.33333334f) {
		float level = getSeuilZoomLevel(_firstFitScale * i, false);
		_seuilsSet.add(level);
	    }
	    _seuilsSetInitialized = true;
	}
	// The zoom, as a multiple of the first fit scale, is rounded up to thirds, so f is the first
	// fit scale times that multiple and never below the first fit scale: first fit 2 and zoom 2.5
	// give factor 1.25, roundratio 4/3 and f ≈ 2.667.
	float factor = zoomLevel / _firstFitScale;
	float roundratio = roundTo(factor, 3);
	float f = zoomLevel;
	if (factor <= 1) {
	    f = _firstFitScale;
	} else {
	    f = (zoomLevel * roundratio) / factor;
	}

	// Capping, then truncating to one decimal, turns 2.667 into 2.6; floor then takes the largest
	// threshold not above it, keeping the value when there is none.
	float ratio = Math.min(_maxTilingZoom * _firstFitScale, f);
	int r = (int) (ratio * 10);
	float result = r / 10f;
	if (tryRound) {
	    Float round = _seuilsSet.floor(result);
	    if (round != null) {
		result = round;
	    }
	}
	return result;
    }

    @Override
    public void setCurrentScale(float pCurrentScale, float pTotalScale) {
	// The first scale received is kept; the total scale is always stored, but the rest runs only
	// when the current scale changes.
	if (_firstScale == 0) {
	    _firstScale = pCurrentScale;
	}
	_totalScale = pTotalScale;
	if (_currentScale != pCurrentScale) {
	    _currentScale = pCurrentScale;
	    computeScale();

	    // Each change above the tiling scale restarts a 200 ms wait, so a run of scale changes
	    // renders tiles only after it stops.
	    if (_totalScale > _tilingScale && _documentPage != null) {
		_scaleHappened = true;
		_handler.removeCallbacks(_scaleHappenedRunnable);
		_handler.postDelayed(_scaleHappenedRunnable, 200);
	    }
	}
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void enableFastRender(boolean enable) {
	if (_fastRender != enable) {
	    _fastRender = enable;
	}
    }

    @Override
    public void setVisibleRect(Rect pRect) {
	if (_documentPage != null) {
	    render();
	    _lastVisiRect.set(_visibleRect);
	    _visibleRect.set(pRect);
	}
	invalidate();
    }

    @Override
    public void setMaxTilingZoom(float zoom) {
	if (Float.isInfinite(zoom) || Float.isNaN(zoom)) {
	    _maxTilingZoom = 2f;
	} else {
	    _maxTilingZoom = zoom;
	}
    }

    @Override
    public void setOnlyWhenScaled(boolean onlyWhenScaled) {
	// A tiling scale of 0 makes any positive total scale render and draw tiles.
	_tilingScale = onlyWhenScaled ? 1.2f : 0f;
    }

    @Override
    public void setTileBackroundColor(int color) {
	// Applied only to a page created by a later setDataSource call.
	_tileBackgroundColor = color;
    }

    @Override
    public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener) {
	_listener = listener;
    }

    @Override
    public void forceRenderOutside(boolean set) {
	_forceRenderOutsideVisible = set;
    }

    @Override
    public void unload() {

	if (_documentPage != null) {
	    // The listener is removed before reset so the page no longer invalidates this view; with
	    // the page null, later calls skip tile work.
	    _documentPage.removeRefreshedListener(_refreshedListener);
	    _documentPage.reset();
	    _documentPage = null;
	}
    }

    @Override
    public void preloadRect(float scale, Constants.Rect pRect) {
	// Renders the rect at once when no scale change is pending and tiles are in use; otherwise
	// only the latest rect is kept, and render issues it next time.
	if (!_scaleHappened && _documentPage != null && _totalScale > _tilingScale) {
	    computeScale();
	    _documentPage.render(_currentTileZoomLevel, pRect);
	} else {
	    _preloadRect = pRect;
	}
    }

    @Override
    public void forceLoad() {
	performTilesLoaded();
    }

    protected void render() {
	computeScale();
	if (_documentPage != null) {
	    _documentPage.computeLocationOnScreen();
	    if (!_pauseRendering && !_scaleHappened && _totalScale > _tilingScale) {
		_documentPage.render(_currentTileZoomLevel);
		if (_preloadRect != null) {
		    _documentPage.render(_currentTileZoomLevel, _preloadRect);
		    _preloadRect = null;
		}
	    }
	}
    }

    private final Runnable _scaleHappenedRunnable = new Runnable() {

	@Override
	public void run() {
	    _scaleHappened = false;
	    render();
	    invalidate();
	}
    };

    @Override
    public void highlightText(String text) {
	if (_documentPage != null) {
	    _documentPage.highlightText(text);
	    // An empty text is passed to the page but starts no animation.
	    if (!TextUtils.isEmpty(text)) {
		// animators run on the main thread; the data source may be set on a loader thread
		_handler.post(new Runnable() {
		    @Override
		    public void run() {
			animHighlight.startAnimation(1, 5, 300);
		    }
		});
	    }
	}
    }

    private final EventListener<Void> _refreshedListener = new EventListener<Void>() {

	@Override
	public void onNotify(Object pSender, Void pEventdata) {
	    if (_pauseRendering == false) {
		TileView.this.invalidate();
	    }
	}
    };

    private float zoom = 1f;

    AnimationMultiple animHighlight = new AnimationMultiple();

    @Override
    protected void onDraw(Canvas canvas) {

	// At or below the tiling scale no tiles are drawn and the listener is notified on every draw;
	// tile drawing also stops while _stopDrawing is set.
	if (_totalScale > _tilingScale) {
	    if (_documentPage != null && !_stopDrawing) {
		_documentPage.draw(canvas, _fastRender, 1f);
	    }

	} else {
	    performTilesLoaded();
	}
	if (_documentPage != null) {
	    _documentPage.drawHighlights(canvas, _highlight, zoom);
	}
	super.onDraw(canvas);
    }

    public void performTilesLoaded() {
	if (_listener != null) {
	    _listener.onTilesLoaded(this);
	}
    }

    @Override
    public void pauseTileLoading() {

    }

    @Override
    public void resumeTileWithoutDelay() {
	_stopDrawing = false;
	invalidate();
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
	return true;
    }

    @Override
    public void onAnimationStart(double left, double top, double right, double bottom, double vleft, double vright) {
	super.onAnimationStart(left, top, right, bottom, vleft, vright);
	// When vright and vleft differ by more than 0.5, tile drawing stops until
	// resumeTileWithoutDelay clears the flag.
	if (Math.abs(vright - vleft) > 0.5)
	    _stopDrawing = true;
    }

}
