/*
 * Gesture handler for LEText that consumes nothing: beginGesture, endGesture and isHandledScroll
 * all return false for every gesture.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * Text view layout element event manager.
 * 
 */
public final class LETextGestureListener extends GestureHandler<LEText> {

	public LETextGestureListener(LEText layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, Direction direction,
			Point coords) {
		return false;
	}

	@Override
	public boolean endGesture(GestureType type, Direction direction) {
		return false;
	}

	@Override
	public boolean isHandledScroll(GestureType type, Direction direction) {
		return false;
	}
}
