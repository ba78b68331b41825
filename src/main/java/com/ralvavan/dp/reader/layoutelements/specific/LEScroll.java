/*
 * Wraps a sub layout with a JL-type LEMenu laid over its full area, so a tap on the page can open
 * the menu dialog. The menu's description is built from this element's page and interaction flag.
 * Every lifecycle, bounds, scale, container and listener call goes first to the superclass and
 * then to the menu, which keeps the two in step. Once the blot is shown, the menu's frame is set
 * from the page size divided by the blot size, and its bounds are computed again.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;

public class LEScroll extends LESubLayout {

	/**
	 * Created in setLayoutElementDescription, so every method below needs that call first.
	 */
	private LEMenu menu;

	public LEScroll(Context context) {
		super(context);

	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);

		// Uses the description that the superclass has just stored.
		final Page page = _layoutElementDescription.getParentPage();

		final LEMenuDescription menuDescription = new LEMenuDescription();
		menuDescription.setParentPage(page);
		menuDescription.setUserInteractionEnable(_layoutElementDescription.isUserInteractionEnable());
		// The JL type gives the menu a bitmap background and no close button.
		menuDescription.setType(BayardType.JL);

		menu = new LEMenu(getContext()) {
			@Override
			void showBlot() {
				super.showBlot();
				Bitmap blotBitmap = getBlotBitmap();
				Constants.Size pageSize = _layoutElementDescription.getParentPage().getSize();
				// A 1024x768 page with a 512x384 blot gives ratios of 2.0 and 2.0, which become
				// the frame's width and height from origin 0,0.
				double widthRatio = pageSize.width / blotBitmap.getWidth();
				double heightRatio = pageSize.height / blotBitmap.getHeight();
				Constants.Rect relativeFrame = new Constants.Rect(0.0, 0.0, widthRatio, heightRatio);

				menuDescription.setRelativeFrame(relativeFrame, page.getSize());
				// This is the menu's own initBounds, which applies the frame just set.
				initBounds();
			}
		};

		menu.setLayoutElementDescription(menuDescription);

		menu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The menu fills this layout and is drawn over the sub layout's content.
		addView(menu);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu is added again if it has been taken out of this layout, so it is always
		// measured with it.
		if (menu.getParent() == null) {
			addView(menu);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	public void onPreload() {
		super.onPreload();

		// The menu is preloaded after this layout's own content.
		menu.preload();
	}

	@Override
	public void onLoad() {
		super.onLoad();

		menu.load();
		
		// The handler is registered on load (and on a start after a pause) and removed on pause, so
		// the menu takes taps only between these calls.
		EventWellLayout.getInstance(getContext()).addGestureHandler(menu.getEventWellListener());
	}

	@Override
	public void onStart() {
		super.onStart();

		menu.start();

		// A page turned back to is started again without a new load: the handler comes back with it.
		EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
		if (!eventWell.gestureHandlers.contains(menu.getEventWellListener())) {
			eventWell.addGestureHandler(menu.getEventWellListener());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		menu.pause();
		
		// Without this removal, the menu would keep taking taps while the page is paused.
		EventWellLayout.getInstance(getContext()).removeGestureHandler(menu.getEventWellListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroying the menu releases its wrappers after this layout's own content.
		menu.destroy();
	}
	
	@Override
	public void initBounds() {
		super.initBounds();

		// The menu's bounds are computed after this layout's, so they use the same page state.
		menu.initBounds();
	}

	@Override
	public void updateBounds() {
		super.updateBounds();

		menu.updateBounds();
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);

		// The menu's blot size is recomputed at the same scale.
		menu.setFactorScale(factorScale);
	}

	@Override
	public void setLayoutContainerParent(LayoutContainer layoutContainerParent) {
		super.setLayoutContainerParent(layoutContainerParent);

		// The menu reports to the same container as this layout.
		menu.setLayoutContainerParent(layoutContainerParent);
	}

	@Override
	public void setOnActionListener(LayoutElementActionListener onActionListener) {
		super.setOnActionListener(onActionListener);

		// The home and collection actions reach the same listener as this layout's actions.
		menu.setOnActionListener(onActionListener);
	}

}
