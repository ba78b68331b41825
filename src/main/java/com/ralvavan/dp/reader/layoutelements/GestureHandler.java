/*
 * Base gesture handler bound to one layout element. A gesture is claimed only when the point falls
 * inside the element's screen rectangle and the element is interactive, shown and not blocking
 * gestures. Single taps run the element's on-tap actions while its tap count allows. Scroll and
 * scale are consumed without effect, and fling and end both return false.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

public abstract class GestureHandler<T extends LayoutElement<?>> implements
		com.ralvavan.dp.reader.engine.GestureHandler {

	public GestureHandler(T layoutElement) {
		_layoutElement = layoutElement;
	}

	public T _layoutElement;

	public T getLayoutElement() {
		return _layoutElement;
	}

	/**
	 * Sets the layout element.
	 * 
	 * @param layoutElement
	 *            the new layout element
	 */
	public void setLayoutElement(T layoutElement) {
		this._layoutElement = layoutElement;
	}

	@Override
	public boolean isContainsGesture(Constants.Point point) {
		// A null element short-circuits to false before any element method is called.
		return _layoutElement != null
				&& _layoutElement.getRectInScreenPhone().contains(point)
				&& getLayoutElement().getLayoutElementDescription()
						.isUserInteractionEnable()
				&& getLayoutElement().isShown()
				&& !getLayoutElement().isBlockGesture();
	}

	@Override
	public boolean beginGesture(GestureType gestureType,
			Direction scrollDirection, Constants.Point screenPoint) {
		if (isContainsGesture(screenPoint)) {

			if (gestureType.equals((GestureType.SingleTapUp))) {
				// Actions run only if the remaining count is positive and the action list is
				// non-empty; the execution is then reported back to the element through
				// onTapActionExecuted.
				if ((_layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0) && 
					(!_layoutElement.getOnTapActions().isEmpty())) {

					_layoutElement
							.performOnAveActions(_layoutElement
									.getOnTapActions());
					_layoutElement.onTapActionExecuted();
				}

			}
			// Any gesture inside the element is claimed, even when no action ran.
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean endGesture(GestureType gestureType,
			Direction scrollDirection) {
		return false;
	}

	@Override
	public int scale(float scaleFactor, float x, float y) {
		return GestureResult.CONSUMED;
	}

	@Override
	public int scrollHorizontal(MotionEvent e, float distanceX) {
		return GestureResult.CONSUMED;
	}

	@Override
	public int scrollVertical(MotionEvent e, float distanceY) {
		return GestureResult.CONSUMED;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		return false;
	}

	@Override
	public String toString() {
		return "(" + this.getClass() + ", LEid: "
				+ getLayoutElement().getLayoutElementDescription().getID()
				+ ")";
	}

}
