/*
 * Shows two images stacked, before over after, and splits them at a cursor stored as a drawable
 * level from 0 to 10000. It adds a caption header and, when either side has more than one image, a
 * pair of thumbnail galleries at the bottom. The lifecycle callbacks create, load, unload and
 * destroy the BitmapWrapper objects. Each wrapper reports back through onValidBitmap or
 * onInvalidBitmap, which routes the bitmap by identity to a main view or a gallery adapter.
 * AfterItemSelectedListener and PreviewRunnable work directly on its package-visible fields, and
 * every deferred action (gallery creation, selector auto-hide, popup dismissal) goes through
 * _handler.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources.Drawables;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LEImageComparator extends LayoutElement<LEImageComparatorDescription> implements Animation.AnimationListener, BitmapWrapper.BitmapWrapperListener {
	
	/**
	 * Full-size wrappers behind the two main views. Either stays null when its side has no usable
	 * first image, and hasMissingBitmaps guards each use. AfterItemSelectedListener replaces
	 * afterBitmap when another item is chosen.
	 */
	BitmapWrapper beforeBitmap;
	BitmapWrapper afterBitmap;
	/**
	 * Width divided by height of each main bitmap, set in onValidBitmap. When the two differ, the
	 * after drawable is held at level 0; for example 1600x1200 gives 1.333 against 1.0 for
	 * 1200x1200.
	 */
	private float beforeRatio, afterRatio;
	/**
	 * Thumbnail wrappers in description order, filled only when hasMultipleImages is true.
	 */
	List<BitmapWrapper> beforeThumbs = new ArrayList<BitmapWrapper>();
	
	private List<BitmapWrapper> afterThumbs = new ArrayList<BitmapWrapper>();
	// Cursor position as a drawable level, from 0 to 10000
	private int cursorPosition = 5000;
	/**
	 * True from onStart until onUnload. While it is false, the auto-advance runnable requeues
	 * itself instead of fading the selectors.
	 */
	private boolean started = false;
	/**
	 * Cleared while this class moves the galleries itself (onUnload, restoreInstanceState) and set
	 * back 500 ms later by reenableAutoSelect.
	 */
	boolean autoSelectEnabled = true;
	

	/**
	 * Scratch objects reused by setCursorFromPoint to map a touch into bitmap coordinates without
	 * allocating on every event.
	 */
	private Matrix inverseMatrix = new Matrix();
	private float[] touchPoints = new float[2];

	/**
	 * headerFadeOut has no fill-after, so onAnimationEnd must set the header GONE or it would snap
	 * back to full opacity. selectorsFadeOut keeps its end state instead.
	 */
	private AlphaAnimation headerFadeOut = new AlphaAnimation(1, 0);
	private AlphaAnimation selectorsFadeOut = new AlphaAnimation(1, 0);
	private AlphaAnimation selectorsFadeIn = new AlphaAnimation(0, 1);
	/**
	 * Queued 5 s after the last call to scheduleAutoAdvance. Once started, it restarts the
	 * selector fade-out from its first frame (start time -1), and onAnimationEnd then hides the
	 * galleries. Before onStart it only requeues itself, which polls every 5 s while the strip is
	 * shown.
	 */
	private Runnable autoAdvance = new Runnable() {
		
		@Override
		public void run() {
			if(started) {
				selectorsContainer.clearAnimation();
				selectorsFadeOut.reset();
				selectorsFadeOut.setStartTime(-1);
				selectorsContainer.startAnimation(selectorsFadeOut);
			}
			else {
				scheduleAutoAdvance();
			}
			
		}
	};
	
	private ImageComparatorGestureHandler eventWellListener = new ImageComparatorGestureHandler(this);

	ImageView beforeImage;
	private ImageView afterImage;
	private LinearLayout headerContainer;
	private ImageView beforeIcon;
	private ImageView afterIcon;
	private TextView beforeCaption;
	private TextView afterCaption;
	/**
	 * PreviewRunnable fills previewCounter and previewImage and shows this popup;
	 * dismissPreviewDelayed and resetOverlays close it.
	 */
	ArrowPopup previewPopup;
	TextView previewCounter;
	ImageView previewImage;
	private LinearLayout selectorsContainer;
	private BitmapSpinnerAdapter beforeAdapter;
	private BitmapSpinnerAdapter afterAdapter;
	/**
	 * Null until the runnable posted from the constructor runs, hence the null checks in onUnload,
	 * setFactorScale and saveInstanceState.
	 */
	private GalleryAbsSpinnerNoInteraction beforeGallery;
	private GalleryAbsSpinnerNoInteraction afterGallery;

	private AfterItemSelectedListener afterListener;

	private BeforeImageListener beforeListener;
	public LEImageComparator(Context context) {
		super(context);
		
		// 10 dp in pixels, reused for paddings and gallery margins. It must be final because the
		// posted gallery runnable captures it.
		final int margin = Pixels.convertDipsToPixels(getContext(), 10);
		
		beforeImage = new ImageView(getContext());
		beforeImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		afterImage = new ImageView(getContext());
		afterImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		headerContainer = new LinearLayout(getContext());
		headerContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		headerFadeOut.setDuration(250);
		headerFadeOut.setInterpolator(new LinearInterpolator());
		headerFadeOut.setAnimationListener(this);

		// Icons get a fixed 60 px width and no weight, while captions start at 1 px with weight 1,
		// so the two captions split the remaining width equally. setFactorScale later rescales the
		// icon width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, LayoutParams.FILL_PARENT, 0);
		params.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT, 1);
		params2.gravity = Gravity.CENTER;
		
		beforeIcon = new ImageView(getContext());
		beforeIcon.setLayoutParams(params);
		beforeIcon.setImageResource(Drawables.afdpreaderengine_imagecomparator_before);
		beforeIcon.setPadding(0, 0, margin, 0);
		
		afterIcon = new ImageView(getContext());
		afterIcon.setLayoutParams(params);
		afterIcon.setImageResource(Drawables.afdpreaderengine_imagecomparator_after);
		afterIcon.setPadding(margin, 0, 0, 0);
		
		beforeCaption = new TextView(getContext());
		beforeCaption.setLayoutParams(params2);

		
		// Base size only; setFactorScale replaces it once the element has a container parent.
		beforeCaption.setTextSize(30);
		beforeCaption.setShadowLayer(1, 2, 2, 0x99000000);
		beforeCaption.setTextColor(Color.WHITE);
		beforeCaption.setGravity(Gravity.CENTER);
		beforeCaption.setBackgroundColor(Color.TRANSPARENT);

		afterCaption = new TextView(getContext());
		afterCaption.setLayoutParams(params2);
		afterCaption.setTextSize(30);
		afterCaption.setShadowLayer(1, 2, 2, 0x99000000);
		afterCaption.setTextColor(Color.WHITE);
		afterCaption.setGravity(Gravity.CENTER);
		afterCaption.setBackgroundColor(Color.TRANSPARENT);
		
		headerContainer.addView(beforeCaption);
		headerContainer.addView(beforeIcon);
		headerContainer.addView(afterIcon);
		headerContainer.addView(afterCaption);
		
		previewPopup = new ArrowPopup(getContext());
		previewPopup.setTouchable(false);

		LinearLayout popupContainer = new LinearLayout(getContext());
		popupContainer.setOrientation(LinearLayout.VERTICAL);
		
		previewCounter = new TextView(getContext());
		previewCounter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		previewCounter.setPadding(margin, margin, margin, margin / 2);
		previewCounter.setGravity(Gravity.CENTER);
		previewCounter.setBackgroundColor(Color.TRANSPARENT);
		
		previewImage = new ImageView(getContext());
		previewImage.setMaxWidth(Pixels.convertDipsToPixels(getContext(), 128));
		previewImage.setMaxHeight(Pixels.convertDipsToPixels(getContext(), 128));
		previewImage.setAdjustViewBounds(true);
		previewImage.setPadding(margin, margin / 2, margin, margin);
		popupContainer.addView(previewCounter);
		popupContainer.addView(previewImage);
		previewPopup.setContentView(popupContainer);
		
		selectorsContainer = new LinearLayout(getContext());
		// A 60 dp strip pinned to the bottom of the frame; setFactorScale multiplies this height
		// by the parent scale.
		FrameLayout.LayoutParams selectParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(getContext(), 60), 0);
		selectParams.gravity = Gravity.BOTTOM;
		selectorsContainer.setLayoutParams(selectParams);

		selectorsFadeIn.setDuration(250);
		selectorsFadeIn.setInterpolator(new LinearInterpolator());
		selectorsFadeIn.setAnimationListener(this);

		selectorsFadeOut.setDuration(250);
		selectorsFadeOut.setInterpolator(new LinearInterpolator());
		selectorsFadeOut.setAnimationListener(this);
		// Fill-after keeps the selectors transparent at the end of the fade until onAnimationEnd
		// calls hideSelectors.
		selectorsFadeOut.setFillAfter(true);
		selectorsFadeOut.setFillEnabled(true);
		
		beforeAdapter = new BitmapSpinnerAdapter(getContext());
		afterAdapter = new BitmapSpinnerAdapter(getContext());
		
		// Gallery creation is deferred to the handler, so both galleries and both listeners stay
		// null until this runs. Each gallery takes half the strip width with half a margin on the
		// inner side.
		_handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				beforeGallery = new GalleryAbsSpinnerNoInteraction(getContext());
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.5f);
				params1.topMargin = margin;
				params1.rightMargin = margin / 2;
				beforeGallery.setLayoutParams(params1);
	
				beforeGallery.setSpacing(0);
				beforeGallery.setGravity(Gravity.CENTER_VERTICAL);
				beforeGallery.setCenterItemSelected(true);
				beforeGallery.setAdapter(beforeAdapter);
				beforeGallery.setBackgroundResource(Drawables.afdpreaderengine_imagecomparator_listbg);
				beforeGallery.setPadding(margin, margin, margin, margin);
				beforeGallery.setVelocityDecelerationCoeficiant(0.5f);
				beforeGallery.setFadingEdgeLength(margin * 2);
				beforeGallery.setHorizontalFadingEdgeEnabled(true);
				beforeGallery.setWaitForConfirmation(false);
				// The listener fields are assigned inline so onUnload and restoreInstanceState can
				// call onItemValidated directly without a user gesture.
				beforeGallery.addItemSelectedListener(beforeListener = new BeforeImageListener(LEImageComparator.this, beforeThumbs, beforeGallery));
				beforeGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);
				
				afterGallery = new GalleryAbsSpinnerNoInteraction(getContext());
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.5f);
				params2.topMargin = margin;
				params2.leftMargin = margin / 2;
				afterGallery.setLayoutParams(params2);
	
				afterGallery.setSpacing(0);
				afterGallery.setGravity(Gravity.CENTER_VERTICAL);
				afterGallery.setCenterItemSelected(true);
				afterGallery.setAdapter(afterAdapter);
				afterGallery.setBackgroundResource(Drawables.afdpreaderengine_imagecomparator_listbg);
				afterGallery.setPadding(margin, margin, margin, margin);
				afterGallery.setVelocityDecelerationCoeficiant(0.5f);
				afterGallery.setFadingEdgeLength(margin * 2);
				afterGallery.setHorizontalFadingEdgeEnabled(true);
				afterGallery.setWaitForConfirmation(false);
				afterGallery.addItemSelectedListener(afterListener = new AfterItemSelectedListener(LEImageComparator.this, afterThumbs, afterGallery));
				afterGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

				

				selectorsContainer.addView(beforeGallery);
				selectorsContainer.addView(afterGallery);
			}

		});
		
		
		// Later children draw on top: the before image covers the after image, the selectors sit
		// over both, and the header is topmost.
		addView(afterImage);
		addView(beforeImage);
		addView(selectorsContainer);
		addView(headerContainer);
		
	}
	
	@Override
	public void onPreload() {
		// Stays Loading until onValidBitmap sees every wrapper loaded.
		setLoadContentState(Status.LoadState.Loading);
		
		// Only the first before and after images become the main bitmaps, capped at size 512. A
		// side with no images or a null first image leaves its wrapper null.
		if(_layoutElementDescription.getBeforeImages().size() > 0 && _layoutElementDescription.getBeforeImages().get(0).getImage() != null) {
			beforeBitmap = new BitmapWrapper(getContext(), _layoutElementDescription.getBeforeImages().get(0).getImage().getAbsoluteFilePath(), this);
			beforeBitmap.setMaxSize(512);
			beforeBitmap.preload();
		}
		
		if(_layoutElementDescription.getAfterImages().size() > 0 && _layoutElementDescription.getAfterImages().get(0).getImage() != null) {
			afterBitmap = new BitmapWrapper(getContext(), _layoutElementDescription.getAfterImages().get(0).getImage().getAbsoluteFilePath(), this);
			afterBitmap.setMaxSize(512);
			afterBitmap.preload();
		}
		
		// With either main bitmap missing, no caption header is shown.
		if(hasMissingBitmaps()) {
			hideHeader();
		}
		
		if(hasMultipleImages()) {
			for(LEImageComparatorDescription.Image image : _layoutElementDescription.getBeforeImages()) {
				// Falls back to the full image when no thumbnail file is given; thumbnails are
				// capped at size 128.
				FileSource fs = image.getThumbnail() != null ? image.getThumbnail() : image.getImage();
				final BitmapWrapper beforeWrapper = new BitmapWrapper(getContext(), fs.getAbsoluteFilePath(), this);
				beforeWrapper.setMaxSize(128);
				beforeThumbs.add(beforeWrapper);
				beforeWrapper.preload();
			}
			
			for(LEImageComparatorDescription.Image image : _layoutElementDescription.getAfterImages()) {
				FileSource fs = image.getThumbnail() != null ? image.getThumbnail() : image.getImage();
				final BitmapWrapper afterWrapper = new BitmapWrapper(getContext(), fs.getAbsoluteFilePath(), this);
				afterWrapper.setMaxSize(128);
				afterThumbs.add(afterWrapper);
				afterWrapper.preload();
			}
		}
		else {
			// A single pair offers nothing to choose, so the galleries are detached and the strip
			// hidden.
			hideSelectors();
		}
		
		// Empty captions leave the TextViews unchanged.
		if(!TextUtils.isEmpty(_layoutElementDescription.getBeforeCaption())) {
			beforeCaption.setText(_layoutElementDescription.getBeforeCaption());
		}
		if(!TextUtils.isEmpty(_layoutElementDescription.getAfterCaption())) {
			afterCaption.setText(_layoutElementDescription.getAfterCaption());
		}
		
		setBackgroundColor(_layoutElementDescription.getBackgroundColor());
		
		setFactorScale(1);
	}



	@Override
	public void onLoad() {
		// The conditions match onPreload: main bitmaps load only when both wrappers exist, and
		// thumbnails only in the multi-image case.
		if(!hasMissingBitmaps()) {
			beforeBitmap.load();
			afterBitmap.load();
		}
		
		if(hasMultipleImages()) {
			for(BitmapWrapper wrapper : beforeThumbs) {
				wrapper.load();
			}
			for(BitmapWrapper wrapper : afterThumbs) {
				wrapper.load();
			}
		}
		
	}

	@Override
	public void onStart() {
		// From now on the next auto-advance fades the selectors instead of requeuing.
		started  = true;
		scheduleAutoAdvance();
		
	}



	@Override
	public void onPause() {
		
	}



	@Override
	public void onUnload() {
		// Returns the element to its initial look: preview closed, bitmaps released, header and
		// selectors shown, cursor at 5000 and both galleries on item 0.
		dismissPreviewDelayed();
		if(!hasMissingBitmaps()) {
			beforeBitmap.unload();
			afterBitmap.unload();
		}
		
		if(hasMultipleImages()) {
			for(BitmapWrapper wrapper : beforeThumbs) {
				wrapper.unload();
			}
			for(BitmapWrapper wrapper : afterThumbs) {
				wrapper.unload();
			}
		}
		
		// Guarded against division by zero; a parent scale of 2, for example, sets a factor of
		// 0.5.
		if(getParentScale() != 0)
		{
			setFactorScale(1/getParentScale());
		}
		
		headerContainer.setVisibility(VISIBLE);
		showSelectors();
		
		// Has no effect when the cursor is already at 5000, because setCursorPosition skips equal
		// levels.
		setCursorPosition(5000);
		
		if(hasMultipleImages()) {
			// The first items are chosen with auto-select off. Calling onItemValidated(0) directly
			// makes AfterItemSelectedListener load the first after image again.
			autoSelectEnabled  = false;
			if(beforeGallery != null && !beforeAdapter.isEmpty()) {
				beforeGallery.setSelection(0);
				beforeListener.onItemValidated(0);
			}
			if(afterGallery != null && !afterAdapter.isEmpty()) {
				afterGallery.setSelection(0);
				afterListener.onItemValidated(0);
			}
			reenableAutoSelect();
		}
				
		// Cleared last, so the auto-advance queued by showSelectors only requeues until onStart
		// runs again.
		started = false;
	}



	@Override
	public void onDestroy() {
		// Uses the same conditions as onLoad, so only wrappers that were created get destroyed.
		if(!hasMissingBitmaps()) {
			beforeBitmap.destroy();
			afterBitmap.destroy();
		}
		
		if(hasMultipleImages()) {
			for(BitmapWrapper wrapper : beforeThumbs) {
				wrapper.destroy();
			}
			for(BitmapWrapper wrapper : afterThumbs) {
				wrapper.destroy();
			}
		}
		
		
	}



	@Override
	public GestureHandler<?> getEventWellListener() {
		return eventWellListener;
	}



	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
		// Routes by wrapper identity. Main bitmaps get level drawables set to the current cursor
		// and record their aspect ratio, and thumbnails go to their gallery adapter. A null bitmap
		// is ignored entirely.
		if(bitmap != null) {
			if(bitmapWrapper == beforeBitmap) {
				BeforeLevelDrawable drawable = new BeforeLevelDrawable(getContext().getResources(), bitmap);
				beforeImage.setImageDrawable(drawable);
				drawable.setLevel(cursorPosition);
				
				// Example: an 800x600 bitmap gives 1.333.
				beforeRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			}
			else if(bitmapWrapper == afterBitmap) {
				AfterLevelDrawable drawable = new AfterLevelDrawable(getContext().getResources(), bitmap);
				afterImage.setImageDrawable(drawable);
				drawable.setLevel(cursorPosition);
				
				afterRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			}
			else if(beforeThumbs.contains(bitmapWrapper))
			{
				beforeAdapter.onValidBitmap(bitmapWrapper, bitmap);
			}
			else if(afterThumbs.contains(bitmapWrapper))
			{
				afterAdapter.onValidBitmap(bitmapWrapper, bitmap);
			}
			
			
			// allLoaded returns true for empty lists, so a single-pair element waits only for the
			// two main bitmaps. hasMissingBitmaps comes first so loaded() is never called on a
			// null wrapper.
			if(!hasMissingBitmaps() && beforeBitmap.loaded() && afterBitmap.loaded() && allLoaded(beforeThumbs) && allLoaded(afterThumbs)) {
				setLoadContentState(Status.LoadState.Loaded);
			}
			
			
			
			// When the aspect ratios differ, the after image is not clipped by the cursor
			Drawable drawable = afterImage.getDrawable();
			// The ratio comparison needs both bitmaps, so the after level is rechecked once both
			// have arrived.
			if(drawable != null && (bitmapWrapper == beforeBitmap || bitmapWrapper == afterBitmap) && beforeBitmap.loaded() && afterBitmap.loaded()) {
				drawable.setLevel(beforeRatio != afterRatio ? 0 : cursorPosition);
			}
		}
	}
	


	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
		// A failed main image blanks its view with a transparent colour, and a failed thumbnail
		// goes to its adapter. The load state is left as it is.
		if(bitmapWrapper == beforeBitmap) {
			beforeImage.setImageResource(android.R.color.transparent);
		}
		else if(bitmapWrapper == afterBitmap) {
			afterImage.setImageResource(android.R.color.transparent);
		}
		else if(beforeThumbs.contains(bitmapWrapper))
		{
			beforeAdapter.onInvalidBitmap(bitmapWrapper, throwable);
		}
		else if(afterThumbs.contains(bitmapWrapper))
		{
			afterAdapter.onInvalidBitmap(bitmapWrapper, throwable);
		}
	}



	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// Each fade ends by taking its view out of layout; hideSelectors also detaches the
		// galleries.
		if(animation == headerFadeOut) {
			hideHeader();
		}
		else if(animation == selectorsFadeOut) {
			hideSelectors();
		}
	}


	
	
	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		// Without a container parent the screen-fit scale is unavailable, so only the base scale
		// is applied.
		if (getLayoutContainerParent() == null)
			return;

		// 30 px times screen-fit and parent scale, converted to dips for setTextSize; for example,
		// screen fit 1 and parent scale 2 give 60 px before conversion.
		int smallSize=Pixels.convertPixelsToDips(getContext(), (int) (30 * getLayoutContainerParent().getScreenFitScale() * getParentScale()));
		beforeCaption.setTextSize(smallSize);
		afterCaption.setTextSize(smallSize);
		
		// 60 px times parent scale, so a parent scale of 1.5 makes each icon 90 px wide.
		final int iconSize = (int) (60*getParentScale());
		afterIcon.getLayoutParams().width = iconSize;
		beforeIcon.getLayoutParams().width = iconSize;
		selectorsContainer.getLayoutParams().height = (int) (Pixels.convertDipsToPixels(getContext(), 60) * getParentScale());

		// 10 px times parent scale, converted to dips and used as gallery padding.
		final int margin = Pixels.convertPixelsToDips(getContext(), (int) (10 * getParentScale()));

		// The galleries may not exist yet if the constructor's posted runnable has not run.
		if(afterGallery != null)
		{
			afterGallery.setPadding(margin, margin, margin, margin);
		}
		
		if(beforeGallery != null)
		{
			beforeGallery.setPadding(margin, margin, margin, margin);
		}
	}
	
	
	@Override
	public void startFullscreen() {
		// Overlays are cleared before the fullscreen animation starts.
		if(isFullscreenable())
		{
			resetOverlays();
			toggleFullscreenWithAnimation();
		}
	}



	@Override
	public void restoreInstanceState(LayoutElementState state) {
		final LEImageComparatorState cstate = (LEImageComparatorState) state;
		// Restores the cursor and both gallery selections with auto-select off. A gallery position
		// is applied only when it differs from the current one and lies inside that side's image
		// list; position 3 with 3 images, for example, is skipped.
		if(state != null) {
			resetOverlays();
			
			setCursorPosition(cstate.getCursorPosition());
			
			autoSelectEnabled = false;
			
			if(cstate.getBeforeGalleryPosition() != beforeGallery.getSelectedItemPosition() && cstate.getBeforeGalleryPosition() >= 0 && cstate.getBeforeGalleryPosition() < _layoutElementDescription.getBeforeImages().size()){
				beforeGallery.setSelection(cstate.getBeforeGalleryPosition());
				beforeListener.onItemValidated(cstate.getBeforeGalleryPosition());
			}
			
			if(cstate.getAfterGalleryPosition() != afterGallery.getSelectedItemPosition() && cstate.getAfterGalleryPosition() >= 0 && cstate.getAfterGalleryPosition() < _layoutElementDescription.getAfterImages().size()) {
				afterGallery.setSelection(cstate.getAfterGalleryPosition());
				afterListener.onItemValidated(cstate.getAfterGalleryPosition());
			}
			
			reenableAutoSelect();	
			
		}
		
	}
	
	@Override
	public LayoutElementState saveInstanceState() {
		LEImageComparatorState state = new LEImageComparatorState();
		
		state.setCursorPosition(cursorPosition);
		// -1 stands for a gallery not created yet; restoreInstanceState ignores negative
		// positions.
		state.setBeforeGalleryPosition(beforeGallery != null ? beforeGallery.getSelectedItemPosition() : -1);
		state.setAfterGalleryPosition(beforeGallery != null ? afterGallery.getSelectedItemPosition() : -1);
		
		return state;
	}



	/**
	 * True when either side had no usable first image in onPreload; cursor, load and unload work
	 * is skipped then.
	 */
	final boolean hasMissingBitmaps() {
		return beforeBitmap == null || afterBitmap == null;
	}

	/**
	 * Maps the touch through the inverse of the before view's image matrix into bitmap pixels,
	 * then scales x to a level clamped to 0..10000. For example, width 800 and mapped x 200 give
	 * 200 / 800 * 10000 = 2500. Nothing changes until both main bitmaps are loaded.
	 */
	final void setCursorFromPoint(Constants.Point point) {
		beforeImage.getImageMatrix().invert(inverseMatrix);
		touchPoints[0] = point.x;
		touchPoints[1] = point.y;

		inverseMatrix.mapPoints(touchPoints);

		if(!hasMissingBitmaps() && beforeBitmap.loaded() && afterBitmap.loaded()) {
			if(touchPoints[0] <= 0)
				setCursorPosition(0);
			else if(touchPoints[0] >= beforeBitmap.get().getWidth()) {
				setCursorPosition(10000);
			}
			else {
				setCursorPosition((int) (touchPoints[0] / beforeBitmap.get().getWidth() * 10000));
			}
		}
	}

	/**
	 * Equal levels are skipped. The after drawable follows the cursor only when both aspect ratios
	 * match, and cursorPosition is updated even if a view has no drawable yet.
	 */
	void setCursorPosition(int level) {
		if(!hasMissingBitmaps() && level != cursorPosition) {
			Drawable drawable = beforeImage.getDrawable();
			if(drawable != null) {
				drawable.setLevel(level);
			}
			drawable = afterImage.getDrawable();
			if(drawable != null) {
				drawable.setLevel(beforeRatio != afterRatio ? 0 : level);
			}
			cursorPosition = level;
		}
	}

	/**
	 * True if either side has more than one image; 1 before and 3 after still shows both
	 * galleries.
	 */
	final boolean hasMultipleImages() {
		return _layoutElementDescription.getAfterImages().size() > 1 || _layoutElementDescription.getBeforeImages().size() > 1;
	}

	final void showSelectors() {
		if(hasMultipleImages()) {
			// The galleries are re-added only when the strip is not visible, so a gallery is never
			// added twice. The 5 s countdown restarts either way.
			if(selectorsContainer.getVisibility() != VISIBLE) {
				selectorsFadeIn.reset();
				selectorsFadeIn.setStartTime(-1);
				selectorsContainer.clearAnimation();
				selectorsContainer.startAnimation(selectorsFadeIn);
				selectorsContainer.addView(beforeGallery);
				selectorsContainer.addView(afterGallery);
				selectorsContainer.setVisibility(VISIBLE);
			}
			
			scheduleAutoAdvance();
		}
	}

	final void scheduleAutoAdvance() {
		// Cancelling first keeps at most one auto-advance pending, so each call restarts the 5 s
		// countdown. Nothing is queued while the strip is not shown.
		if(hasMultipleImages() && selectorsContainer.isShown()) {
			cancelAutoAdvance();
			_handler.postDelayed(autoAdvance, 5000);
		}		
	}

	final void advanceNow() {
		// Runs the auto-advance on the next handler turn instead of after 5 s.
		if(hasMultipleImages() && selectorsContainer.isShown()) {
			cancelAutoAdvance();
			selectorsContainer.clearAnimation();
			_handler.post(autoAdvance);
		}
	}

	final void hideSelectors() {
		// Galleries are detached as well as hidden, and showSelectors adds them back.
		selectorsContainer.setVisibility(GONE);
		selectorsContainer.removeView(beforeGallery);
		selectorsContainer.removeView(afterGallery);
	}

	final void hideHeader() {
		headerContainer.setVisibility(View.GONE);
	}

	final void fadeOutHeader() {
		// Skipped for a header that is already hidden; onAnimationEnd hides it when the fade
		// finishes.
		if(headerContainer.getVisibility() == VISIBLE) {
			headerContainer.startAnimation(headerFadeOut);
		}
	}

	private void resetOverlays() {
		// Posted, so it runs after anything already queued on the handler, such as the
		// constructor's gallery creation.
		_handler.post(new Runnable() {
			
			@Override
			public void run() {
				selectorsContainer.clearAnimation();
				hideSelectors();

				hideHeader();
				previewPopup.dismiss();
			}

		});
	}

	private void reenableAutoSelect() {
		// Auto-select stays off for 500 ms after the programmatic selection calls return.
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				autoSelectEnabled  = true;
			}

		}, 500);
	}

	final void dismissPreviewDelayed() {
		// Each call queues its own dismissal 500 ms later, and earlier ones are not cancelled.
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				previewPopup.dismiss();
			}

		}, 500);
	}

	/**
	 * ANDs loaded() over every wrapper without stopping early; an empty list yields true.
	 */
	private static boolean allLoaded(List<BitmapWrapper> list) {
		boolean ret = true;
		BitmapWrapper wrapper;
		for(ListIterator<BitmapWrapper> i = list.listIterator(); i.hasNext(); ret &= wrapper.loaded())
			wrapper = i.next();

		return ret;
	}

	final boolean isFullscreenable() {
		return _layoutElementDescription.isFullScreenable();
	}

	final void cancelAutoAdvance() {
		_handler.removeCallbacks(autoAdvance);		
	}

	View getSelectorsContainer() {
		return selectorsContainer;
	}

	GalleryAbsSpinnerNoInteraction getBeforeGallery() {
		return beforeGallery;
	}
	
	GalleryAbsSpinnerNoInteraction getAfterGallery() {
		return afterGallery;
	}
	
	final boolean isSelectorsVisible() {
		return selectorsContainer.getVisibility() == VISIBLE;
	}



	@Override
	protected long onComputeMemorySize() {
		// Adds the allocation size of every loaded bitmap, thumbnails and main, to the base
		// class's figure; unloaded or null wrappers count 0.
		long mem = 0;
		
		for(BitmapWrapper wrapper : afterThumbs) {
			mem += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
		}
		
		for(BitmapWrapper wrapper : beforeThumbs) {
			mem += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
		}
		
		mem += beforeBitmap != null && beforeBitmap.loaded() ? BitmapUtils.getAllocationByteCount(beforeBitmap.get()) : 0;
		mem += afterBitmap != null && afterBitmap.loaded() ? BitmapUtils.getAllocationByteCount(afterBitmap.get()) : 0;
		
		return mem + super.onComputeMemorySize();
	}

}
