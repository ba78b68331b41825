/*
 * Adapts a pan-and-zoom image view to the reader's gesture handling: its own touch handling is
 * switched off, and gestures delivered through the GestureHandler methods pan, scale or fling the
 * image. beginGesture claims a scroll only when a one-unit step in that direction gives a nonzero
 * applyLimitX or applyLimitY, and scrollHorizontal and scrollVertical then move by the negated
 * distance.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * The Class PanZoomImageViewEventWell extends PanZoomImageView and can handle
 * gesture
 */
public class PanZoomImageViewEventWell extends PanZoomImageView implements GestureHandler {

    /**
     * Instantiates a new pan zoom image view event well.
     * 
     * @param context
     *            the context
     */
    public PanZoomImageViewEventWell(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false keeps the view from acting on raw touches, so only the gesture calls
        // move it.
        return false;
    }

    @Override
    public boolean isContainsGesture(Constants.Point point) {
        return true;
    }

    @Override
    public boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point point) {
        boolean ret = false;

        if (gestureType == GestureType.ScrollHorizontal) {
            // Left maps to a step of -1 and any other direction to +1; a zero result leaves the
            // scroll unclaimed.
            ret = applyLimitX(direction == Direction.Left ? -1 : 1) != 0;
        }

        if (gestureType == GestureType.ScrollVertical) {
            ret = applyLimitY(direction == Direction.Top ? -1 : 1) != 0;
        }

        if (gestureType == GestureType.Scale) {
            ret = true;
        }

        if (gestureType == GestureType.OnDown) {
            ret = true;
            // A new touch stops any fling still animating.
            stopAnimationFling();
        }

        return ret;
    }

    @Override
    public boolean endGesture(GestureType gestureType, Direction direction) {

        if (gestureType == GestureType.ScrollHorizontal) {
            return true;
        }

        if (gestureType == GestureType.ScrollVertical) {
            return true;
        }

        if (gestureType == GestureType.Scale) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, Direction direction) {
        return true;
    }

    @Override
    public int scrollHorizontal(MotionEvent e, float distance) {
        int ret = GestureHandler.GestureResult.CONSUMED;

        // Distance is negated for both the limit check and the move, e.g. distance 10 moves the
        // image by -10; IGNORED is returned only when it moved, CONSUMED when the limit gave zero.
        if (applyLimitX(-distance) != 0) {
            ret = GestureHandler.GestureResult.IGNORED;
            move(-distance, 0);
            applyTransform();
        }
        return ret;
    }

    @Override
    public int scrollVertical(MotionEvent e, float distance) {
        int ret = GestureHandler.GestureResult.CONSUMED;

        if (applyLimitY(-distance) != 0) {
            ret = GestureHandler.GestureResult.IGNORED;
            move(0, -distance);
            applyTransform();
        }
        return ret;

    }

    @Override
    public int scale(float scaleFactor, float focusX, float focusY) {
        setScaleFactor(scaleFactor, focusX, focusY);
        return GestureResult.IGNORED;
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        startAnimationFling(velocityX, velocityY);
        // Redraws the view after the fling animation starts.
        invalidate();

        return true;
    }

}
