/*
 * Wraps NavigationGestureHandler so single taps and double taps are refused, and any fling
 * animation still running is cancelled before each scroll step. After a gesture ends, a scroll
 * reports whether the container can still move in that direction.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

public final class RestrictedGestureHandler extends NavigationGestureHandler {

    public RestrictedGestureHandler(LayoutContainer layoutContainer) {
        super(layoutContainer);
    }

    @Override
    public final boolean beginGesture(GestureType gesture, Direction direction, Constants.Point gesturePosition) {
        // Refused taps return false before super runs, so the parent's endInteraction for refused
        // gestures is skipped too.
        return gesture != GestureType.DoubleTap && gesture != GestureType.SingleTapUpConfirmed && super.beginGesture(gesture, direction, gesturePosition);
    }

    @Override
    public final boolean endGesture(GestureType gesture, Direction direction) {
        boolean consumed = super.endGesture(gesture, direction);

        if (consumed) {

            // For vertical scrolls, and for horizontal ones with a direction other than None, the
            // result becomes whether the container can still scroll that way.
            if (direction != Direction.None && gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical) {
                consumed = layoutContainer.canScroll(direction);
            }
        }

        return consumed;
    }


    @Override
    public final int scrollVertical(MotionEvent e, float distance) {
        // Stops any fling still moving the content so the drag distance is applied from the
        // current position.
        layoutContainer.getAnimationsManager().cancelFlingAnimation();
        return super.scrollVertical(e, distance);
    }

    @Override
    public final int scrollHorizontal(MotionEvent e, float distance) {
        layoutContainer.getAnimationsManager().cancelFlingAnimation();
        return super.scrollHorizontal(e, distance);
    }

}
