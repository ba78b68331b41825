/*
 * Shows a PDF page as a tile view stacked over a preview image, with an annotation overlay on top
 * for background PDFs. onPreload sets tiling options and then loads the tiles at once, or waits
 * for bounds (onInitBounds then loads on a background thread). It also fills the preview from a
 * bitmap cache. Size changes and parent scrolls turn the visible area into element-local pixels in
 * one shared Rect that is passed to the tile view. Tile-load callbacks mark the content loaded and
 * schedule an overlay redraw.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.AbsTileView;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsLEPDF<T extends LEPDFDescription> extends LayoutElement<T> implements PDFTileView.TileViewLoadListener {
    private static final long INVALIDATE_DELAY = 0; // Delay before redrawing the annotation overlay


    protected Bitmap _preview;
    /**
     * Kept in step with the tile view's setting by setOnlyWhenScaled.
     */
    protected boolean _onlyWhenScaled = false;
    /**
     * Set by onPreload when bounds are still empty but a relative frame exists; onInitBounds
     * consumes it and starts the deferred load.
     */
    private boolean _hasToLoad = false;
    private boolean _fastRendererEnable = false;
    /**
     * While true, enableFastRender does nothing.
     */
    private boolean _blockRendererQuality = false;

    protected ImageView _previewImageView;
    protected AnnotationOverlay _annotationOverlay;
    protected AbsTileView _pdfView;
    /**
     * When false, onPreload does not look up the preview in BitmapCache.
     */
    protected boolean _useBitmapCache = true;
    private final LEPDFEventWellListener _gestureListener = new LEPDFEventWellListener(this);
    /**
     * One reused instance: getVisibleRect returns this same object, so callers see every later
     * update.
     */
    private final Rect _pdfViewVisibleRect = new Rect();


    public AbsLEPDF(Context context, AbsTileView pdfView) {
        super(context);

        _pdfView = pdfView;
        _pdfView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Transparent tiles let the preview image show through until tiles are painted.
        _pdfView.setTileBackroundColor(Color.TRANSPARENT);
        _pdfView.setOnTilesLoadedListener(this);

        //We add the preview imageView
        _previewImageView = new ImageView(context);
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The preview is added before the tile view, so it is drawn beneath it.
        addView(_previewImageView, imageViewLayoutParams);

        addView(_pdfView);
    }

    @Override
    abstract public void initWithoutDescription(Constants.Rect visibleRect,
                                                Constants.Size visibleRectRelativeScale);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Without a non-empty parent size and a visible rect, the clipped rect cannot be computed.
        if (_currentParentRect == null || _currentParentRect.size.width == 0 || _currentParentRect.size.height == 0 || _currentVisibleRect == null) {
            return;
        }

        // Converts to element-local pixels, clipped to the view; adding 0.5 before the int cast
        // rounds non-negative values. Example: visible x 300, bounds x 100, parent width 800, view
        // width 600 gives left 200 and right min(1000, 600) = 600.
        int left = (int) (Math.max(0, _currentVisibleRect.origin.x + -_bounds.origin.x) + 0.5);
        int top = (int) (Math.max(0, _currentVisibleRect.origin.y + -_bounds.origin.y) + 0.5);
        int right = (int) (Math.min((_currentVisibleRect.origin.x + -_bounds.origin.x) + _currentParentRect.size.width,
                getWidth()) + 0.5);
        int bottom = (int) (Math.min((_currentVisibleRect.origin.y + -_bounds.origin.y) + _currentParentRect.size.height,
                getHeight()) + 0.5);

        _pdfViewVisibleRect.set(left, top, right, bottom);

        // Passes the combined scale (parent times layout) and the parent scale on its own.
        _pdfView.setCurrentScale((float) (_parentScale * _layoutScale), (float) _parentScale);
        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        if (_annotationOverlay != null) {
            _annotationOverlay.invalidate();
        }
    }

    /**************************************************************/
    /* Bounds management                                          */
    /**************************************************************/
    @Override
    public void updateBounds() {
        super.updateBounds();
    }

    public Rect getVisibleRect() {
        return _pdfViewVisibleRect;
    }

    public void setPDFBackgroundColor(int backgroundColor) {
        _pdfView.setTileBackroundColor(backgroundColor);
    }

    @Override
    public void onInitBounds() {
        super.onInitBounds();

        _pdfView.initBounds(_roundedBounds);
        // The unscaled size is the rounded bounds divided by the combined scale. Example: width
        // 1200 at parent scale 2 and layout scale 1.5 gives 400.
        _pdfView.setOriginalSize((float) (_roundedBounds.size.width / (_parentScale * _layoutScale)), (float) (_roundedBounds.size.height / (_parentScale * _layoutScale)));
        _pdfView.setCurrentScale((float) (_parentScale * _layoutScale), (float) _parentScale);

        requestLayout();

        // Deferred load from onPreload. It only starts once bounds are non-empty. It runs off the
        // calling thread at slightly below normal priority, and the flag is cleared so it runs
        // once.
        if (_hasToLoad && !_bounds.isEmpty()) {
            defaultVisibleRect();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    performLoading();
                }
            });
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.start();

            _hasToLoad = false;
        }
    }

    @Override
    public void initBounds() {
        super.initBounds();
    }

    /**
     * Treats the whole element as visible, and clips the start at zero when the bounds origin is
     * negative. Example: origin x -50 and width 400 give left 50 and right 450.
     */
    protected void defaultVisibleRect() {
        int left = (int) (Math.max(0, -_bounds.origin.x) + 0.5);
        int top = (int) (Math.max(0, -_bounds.origin.y) + 0.5);
        int right = (int) (left + _bounds.size.width + 0.5);
        int bottom = (int) (top + _bounds.size.height + 0.5);
        _pdfViewVisibleRect.set(left, top, right, bottom);

        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    /**
     * Applies the description's background color, then forces a tile load; it may run on the
     * worker thread started by onInitBounds.
     */
    private void performLoading() {
        LEPDFDescription elementDescription = _layoutElementDescription;
        setPDFBackgroundColor(elementDescription.getBackgroundColor());
        preloadTiles();
    }

    @Override
    public synchronized void onPreload() {
        onRestoreLEState();

        _pdfView.forceRenderOutside(isAnimatedFromDescription());

        _pdfView.setMaxTilingZoom((float) getLayoutContainerParent().getZoomMax());

        setOnlyWhenScaled(_layoutElementDescription.isTileOnlyWhenScaledEnabled());

        // Three cases. With no bounds and no relative frame, tiles load at once without waiting.
        // With bounds not yet known, loading is deferred to onInitBounds. Otherwise it loads now.
        if (_bounds.isEmpty() && (_layoutElementDescription.getRelativeFrame() == null || _layoutElementDescription.getRelativeFrame().isEmpty())) {
            _hasToLoad = false;
            _pdfView.forceLoad();
        } else if (_bounds.isEmpty()) {
            _hasToLoad = true;
        } else {
            performLoading();
        }

        LEPDFDescription description = getLayoutElementDescription();
        if (_preview == null && _useBitmapCache) {
            // The cache key is the MD5 of the absolute file path joined with the page index.
            String key = MD5.getHashString(description.getFileSource().getAbsoluteFilePath() + description.getPageIndex());

            _preview = BitmapCache.getInstance(getContext()).get(key);
            if (_preview != null) {
                // Image views are changed through _handler; a white background sits behind the
                // cached bitmap.
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        _previewImageView.setBackgroundColor(Color.WHITE);
                        _previewImageView.setImageBitmap(_preview);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        // Annotations are set up only when isPDFAnnotationActivated allows them.
        if (isPDFAnnotationActivated()) {
            // Annotation
            if (_annotationOverlay == null) {
                // Extras carry the 1-based global page index and the caption shown for the page. A
                // JSONException is ignored, so extras may be partial.
                JSONObject extras = new JSONObject();
                try {
                    Page parentPage = _layoutElementDescription.getParentPage();
                    extras.put("globalIndex", SpreadHelper.getPageIndex(parentPage, parentPage.getIndexInSpread()) + 1);
                    extras.put("pageName", SpreadHelper.getPageCaptionForDisplay(parentPage, parentPage.getIndexInSpread()));
                } catch (JSONException e) {
                }


                UserData userData = getLayoutElementDescription().getReaderSettings().getUserData();
                IssueData issueData = getLayoutElementDescription().getReaderSettings().getIssueData();
                // Empty strings stand in when user or issue data is absent.
                String userLogin = userData != null ? userData.getCryptedLogin() : "";
                String issueId = issueData != null ? issueData.getIssueId() : "";
                _annotationOverlay = new AnnotationOverlay(getContext(), null, SelectionManager.getInstance(),
                        userLogin, issueId, getLocation().getPath(), extras.toString());
                _annotationOverlay.setLayoutParams(_annotationOverlay.getOverlayLayoutParams());
            }

            // The overlay is kept across calls and re-added if it was detached.
            if (_annotationOverlay.getParent() == null) {
                addView(_annotationOverlay);
            }

            if (_annotationOverlay.isLoaded() == false) {
                _annotationOverlay.load(SelectionManager.getInstance().getContextHelper().getContextFor(this));
            }

            // Keeps the overlay above the tile and preview views.
            _annotationOverlay.bringToFront();
        }
    }

    private boolean isPDFAnnotationActivated() {
        // Requires smooth scrolling, an existing SelectionManager, and a concrete LEBackgroundPDF.
        return (ReaderConfig.smoothScroll && SelectionManager.getInstance() != null && this instanceof LEBackgroundPDF);
    }

    @Override
    public void onLEAnimationStart() {
    }

    @Override
    public void onLEAnimationEnd() {
    }

    @Override
    public void onRestoreLEState() {
        super.onRestoreLEState();
        _pdfView.invalidateIfNeeded();
    }

    @Override
    protected long onComputeMemorySize() {
        return _pdfView.computeMemorySize();
    }

    @Override
    public void onLoad() {
        // Refreshes the tiling zoom limit from the container's current maximum zoom.
        _pdfView.setMaxTilingZoom((float) getLayoutContainerParent().getZoomMax());
    }

    @Override
    public void onUnload() {
        _pdfView.unload();
    }

    @Override
    public void onDestroy() {
        // Resets the load state and drops the preview reference; the overlay is unloaded but the
        // object is kept.
        setLoadContentState(Status.LoadState.None);
        _preview = null;
        if (_annotationOverlay != null) {
            _annotationOverlay.unload();
        }
    }

    @Override
    public void onPause() {
        if (_annotationOverlay != null) {
            _annotationOverlay.onPause();
        }
    }

    @Override
    public void cancelLoading() {
        _pdfView.cancelAllLoadings();
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
        super.onParentVisibleRectChange(visibleRect, parentRect);

        // Same conversion as in onSizeChanged, but right and bottom are clipped to the bounds size
        // rather than the view size. Example: visible y 50, bounds y 200 gives top max(0, -150) =
        // 0.
        int left = (int) (Math.max(0, visibleRect.origin.x + -_bounds.origin.x) + 0.5);
        int top = (int) (Math.max(0, visibleRect.origin.y + -_bounds.origin.y) + 0.5);
        int right = (int) (Math.min((visibleRect.origin.x + -_bounds.origin.x) + parentRect.size.width,
                _bounds.size.width) + 0.5);
        int bottom = (int) (Math.min((visibleRect.origin.y + -_bounds.origin.y) + parentRect.size.height,
                _bounds.size.height) + 0.5);

        _pdfViewVisibleRect.set(left, top, right, bottom);

        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    public void onAnimationStart(double originX, double originY, double destOriginX, double destOriginY,
                                 double originZoom, double destinationZoom) {
        _pdfView.onAnimationStart(originX, originY, destOriginX, destOriginY, originZoom, destinationZoom);
    }

    public void stopTile() {
        _pdfView.pauseTileLoading();
    }

    public void resumeTile() {
        _pdfView.resumeTileWithoutDelay();
    }

    /**
     * Changes the caller's rect in place, shifting it into element-local coordinates before the
     * tile view uses it.
     */
    public void preloadRect(float scale, Constants.Rect rect) {
        rect.origin.x -= _bounds.origin.x;
        rect.origin.y -= _bounds.origin.y;
        _pdfView.preloadRect(scale, rect);
    }

    public boolean isBlockRendererQuality() {
        return _blockRendererQuality;
    }

    public void setBlockRendererQuality(boolean blockRendererQuality) {
        _blockRendererQuality = blockRendererQuality;
    }

    public void setBlockRendererQuality(boolean blockRendererQuality, boolean fastRendererEnable) {
        // Clears the block for a moment so the fast-render setting is applied, then stores the
        // requested block value.
        _blockRendererQuality = false;
        enableFastRender(fastRendererEnable);
        _blockRendererQuality = blockRendererQuality;
    }

    public void enableFastRender(boolean enable) {
        // Ignored while quality is blocked; _fastRendererEnable records the last value that was
        // applied.
        if (_blockRendererQuality == false) {
            _pdfView.enableFastRender(enable);
            if (_fastRendererEnable != enable) {
                _fastRendererEnable = enable;
            }
        }
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return _gestureListener;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // The argument is ignored and the element's own background is always transparent.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnlyWhenScaled(boolean onlyWhenScaled) {
        _onlyWhenScaled = onlyWhenScaled;
        _pdfView.setOnlyWhenScaled(onlyWhenScaled);
    }

    public void preloadTiles() {
        _pdfView.forceLoad();
    }

    @Override
    public void onAllTilesLoaded(AbsTileView absTileView) {

        if (_annotationOverlay != null) {
            _annotationOverlay.postInvalidateDelayed(INVALIDATE_DELAY);
        }
    }

    @Override
    public void onTilesLoaded(AbsTileView absTileView) {
        // Clears the reporting tile view's load listener, then marks the element's content as
        // loaded.
        if (absTileView != null) {
            absTileView.setOnTilesLoadedListener(null);
        }

        setLoadContentState(Status.LoadState.Loaded);

        if (_annotationOverlay != null) {
            _annotationOverlay.postInvalidateDelayed(INVALIDATE_DELAY);
        }
    }

    public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener onTilesLoaded) {
        // The listener is not forwarded to the tile view
    }

    public AnnotationOverlay getAnnotationOverlay() {
        return _annotationOverlay;
    }
}
