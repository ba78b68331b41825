/*
 * Routes gestures for a slice element. Taps the base handler accepts are consumed, and a single
 * tap during play is converted from screen to element-local coordinates and forwarded to the game
 * view. Scrolls are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

public final class SliceEventWell extends GestureHandler<LESlice> {
    public SliceEventWell(LESlice layout) {
        super(layout);
    }

    @Override
    public final boolean beginGesture(final GestureType gestureType, Direction direction,
            final Constants.Point position) {
        boolean handled = super.beginGesture(gestureType, direction, position);
        if (handled) {
            // Double taps are swallowed with no effect.
            if (gestureType.equals(GestureType.DoubleTap)) {
                return true;
            } else if (gestureType.equals(GestureType.SingleTapUp)) {
                final LESlice slice = getLayoutElement();
                if (slice.gameView != null && slice.state.equals(LESlice.GameState.PLAYING)) {
                    // Translate position into LE
                    int[] location = new int[2];
                    slice.getLocationOnScreen(location);
                    // A tap at (300, 500) on an element at (100, 200) reaches the game view as
                    // (200, 300); taps outside play are still reported as handled.
                    Constants.Point offsetPos = new Constants.Point(position.x - location[0], position.y - location[1]);

                    slice.gameView.onPointTapped(offsetPos);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean isHandledScroll(GestureType gesture, Direction direction) {
        return false;
    }
}
