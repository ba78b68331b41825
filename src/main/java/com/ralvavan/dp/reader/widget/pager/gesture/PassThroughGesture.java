/*
 * Makes the pager ignore touch by switching off its default touch handling and refusing every
 * gesture.
 */
package com.ralvavan.dp.reader.widget.pager.gesture;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * A gesture handler that never takes a gesture and turns off the pager's default touch handling.
 */
public final class PassThroughGesture extends PagerGesture {
	public PassThroughGesture(PagerLayout pagerLayout) {
		super(pagerLayout);

		this.pagerLayout.setActivatedDefaultTouchEvent(false);
	}

	@Override
	public final AVEDocument.NavigationModeType getNavigationMode() {
		return AVEDocument.NavigationModeType.NONE;
	}

	@Override
	public final ViewGroup getContainer() {
		return this.pagerLayout;
	}

	@Override
	public final boolean beginGesture(GestureType gesture, Direction direction, Constants.Point startPoint) {
		// The base logic is skipped, so no scroll flag is set and no tap action posted.
		return false;
	}

	@Override
	public final void refreshScrollBounds() {
	}

	@Override
	public final boolean moveHorizontally(MotionEvent event, int amount) {
		// Returning true without scrolling keeps scrollHorizontal from calling finishScroll.
		return true;
	}

	@Override
	public final boolean moveVertically(MotionEvent event, int amount) {
		return true;
	}

	@Override
	public final void finishScroll() {
	}
}
