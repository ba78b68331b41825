/*
 * Opens the menu dialog when the base handler accepts a confirmed single tap, and refuses every
 * other gesture. It never handles scrolling.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

public final class TaskGestureListener extends GestureHandler<LEMenu> {

	public TaskGestureListener(LEMenu layoutElement) {
		super(layoutElement);
	}

	@Override
	public final boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point point) {
		boolean result = super.beginGesture(gestureType, direction, point);

		if (result) {
			if (gestureType == GestureType.SingleTapUpConfirmed) {
				_layoutElement.dialog.show();
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public final boolean isHandledScroll(GestureType gestureType, Direction direction) {
		return false;
	}
}
