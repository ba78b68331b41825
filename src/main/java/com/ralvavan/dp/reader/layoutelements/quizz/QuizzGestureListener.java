/*
 * Routes touch gestures on a quiz element. Once the base handler accepts the touch, a confirmed
 * single tap goes to the element's handleSingleTap and is reported as handled. Any other gesture
 * is reported unhandled, and scrolls are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

public final class QuizzGestureListener extends GestureHandler<LEElementQuizz> {

	public QuizzGestureListener(LEElementQuizz layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point localPoint) {
		// Ensure the targeted layout has well been touched.
		if (super.beginGesture(gestureType, direction, localPoint)) {
			/** The return value. @see GestureHandler#beginGesture. */
			boolean value = false;

			/** Only the confirmed single tap is handled. */
			if (gestureType == GestureType.SingleTapUpConfirmed) {
				getLayoutElement().handleSingleTap();
				value = true;
			}

			return value;
		}

		// The base handler rejected the touch, so the element is not notified.
		return false;
	}

	@Override
	public boolean isHandledScroll(GestureType gestureType, Direction direction) {
		// Always false, for any gesture type or direction.
		return false;
	}

}
