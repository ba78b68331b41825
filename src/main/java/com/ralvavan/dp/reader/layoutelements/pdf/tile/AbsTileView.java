package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * Base view for tiled PDF page rendering. Optional hooks are empty no-ops by default; required
 * ones are abstract.
 */
public abstract class AbsTileView extends View {

	public AbsTileView(Context context) {
		super(context);
	}

	/**
	 * Call before layout to load the pdf description
	 */
	public abstract void setDataSource(LEPDFDescription pdfDescription);

	/**
	 * Set the original size (size of the pdf page)
	 */
	public abstract void setOriginalSize(float width, float height);

	/**
	 * Call to cancel all pending loadings
	 */
	public void cancelAllLoadings() {
	}

	/**
	 * Call to use tiles only when zoomed
	 */
	public void setOnlyWhenScaled(boolean onlyWhenScaled) {
	}

	/**
	 * Receives the currently visible area, so subclasses can limit which tiles they render.
	 */
	public abstract void setVisibleRect(Rect bounds);

	/**
	 * Call to reinit highlights
	 */
	public void invalidateIfNeeded() {
	}

	/**
	 * Call to pause tile rendering.
	 */
	public abstract void pauseTileLoading();

	/**
	 * Set the current zoom
	 */
	public abstract void setCurrentScale(float currentScaleX, float currentScaleY);

	/**
	 * Set max zoom for tile rendering.
	 */
	public abstract void setMaxTilingZoom(float maxZoom);

	public abstract void preloadRect(float currentZoom, Constants.Rect preloadVisibleRect);

	public abstract void setTileBackroundColor(int color);

	/**
	 * Compute how many memory this tiles could use to compute bitmap size
	 */
	public long computeMemorySize() {
		// The default of 0 means a subclass that does not override this reports no memory use.
		return 0;
	}

	/**
	 * Highlight the text
	 * 
	 * @param string
	 *            to highlight
	 */
	public void highlightText(String string) {
	}

	/**
	 * Open rect at more likely current zoom
	 */
	public void initBounds(Constants.Rect rect) {

	}

	/**
	 * Call when animation start with start and end transforms
	 */
	public void onAnimationStart(double startX, double startY, double startZoom, double endX, double endY, double endZoom) {
	}

	/**
	 * Releases what the view loaded; setDataSource is called again before reuse.
	 */
	public abstract void unload();

	public abstract void resumeTileWithoutDelay();

	public abstract void enableFastRender(boolean fastRender);

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
	}

	/**
	 * Force to draw tiles ouside when constructing the view
	 */
	public abstract void forceRenderOutside(boolean forceRenderOutside);

	/**
	 * force to load current tiles with no delay
	 */
	public void forceLoad() {
	}

	/**
	 * Set listener for tiles loading state
	 */
	public abstract void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener tileViewLoadListener);

}
