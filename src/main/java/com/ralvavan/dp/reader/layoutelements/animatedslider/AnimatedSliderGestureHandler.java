package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Layout Element Animated Slider specialized gesture handler
 */
public final class AnimatedSliderGestureHandler extends GestureHandler<LEAnimatedSlider> {

    /** Time of the last simulated down event. */
    private long lastDownTime = 0;

    /** layout element location on screen. */
    private int[] screenLocation = new int[2];

    /** Whether or not the touch was sent to the underlying view. */
    private boolean touchActive = false;

    /**
     * Constructor.
     * @param element The element handled by this instance
     */
    public AnimatedSliderGestureHandler(final LEAnimatedSlider element) {
        super(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean beginGesture(final GestureType gesture, final Direction dir, final Constants.Point point) {

        // The parent decides whether this element takes the gesture; the branches below only
        // refine that answer.
        boolean result = super.beginGesture(gesture, dir, point);

        // A pending synthesized touch is closed on any TouchUp, even when the parent refuses the
        // gesture, so the underlying view never keeps a DOWN without an UP.
        if (gesture == GestureType.TouchUp && this.touchActive) {
            // end the touch synthesization forcefully.
            this.sendSimulatedTouch(MotionEvent.ACTION_UP, point.x, point.y);
            this.touchActive = false;
            _layoutElement.onTouchSessionEnded();
        }

        if (result) {

            // The on-screen position is refreshed before any event is built, because
            // sendSimulatedTouch converts screen coordinates using it.
            _layoutElement.getLocationOnScreen(this.screenLocation);

            // Only one DOWN is sent per session; a repeated OnDown while a touch is active is
            // ignored so the down time stays the same.
            if (gesture == GestureType.OnDown && !this.touchActive) {
                // Every later MOVE, UP or CANCEL reuses this time as its down time, which ties
                // them to this DOWN.
                this.lastDownTime = SystemClock.uptimeMillis();
                this.sendSimulatedTouch(MotionEvent.ACTION_DOWN, point.x, point.y);
                this.touchActive = true;
            }
            else if (gesture == GestureType.ScrollVertical
                    || gesture == GestureType.SingleTapUpConfirmed
                    || gesture == GestureType.SingleTapUp) {
                // let the ACTION_MOVE event (scrollVertical) trigger the synthesization of touches
            }
            else if (gesture == GestureType.ScrollHorizontal || gesture == GestureType.Scale) {
                // invalidate the touch session forcefully.
                this.sendSimulatedTouch(MotionEvent.ACTION_CANCEL, point.x, point.y);
                // Horizontal scrolls and scaling belong to the reader, so the slider session is
                // cancelled and the gesture is handed back by returning false.
                this.touchActive = false;
                _layoutElement.onTouchSessionEnded();
                result = false;
            }
            else {
                // Other gesture types are not claimed, though any touch session stays open.
                result = false;
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHandledScroll(final GestureType type, final Direction dir) {
        // Scrolls are never claimed here; vertical movement still reaches scrollVertical, which
        // forwards it as a MOVE.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int scrollVertical(final MotionEvent e, final float y) {
        // Let the touch event be synthesized to the underlying view
        return this.sendSimulatedTouch(MotionEvent.ACTION_MOVE, e.getX(), e.getY())
                ? GestureResult.IGNORED
                : GestureResult.CONSUMED;
    }

    /**
     * Synthesize a simulated touch event to be dispatched to the underlying view.
     * @param action ACTION_DOWN, ACTION_UP, ACTION_MOVE or ACTION_CANCEL
     * @param x touch position x
     * @param y touch position y
     * @return true if the touch event was handled, false otherwise
     */
    private boolean sendSimulatedTouch(final int action, final float x, final float y) {

        // Converts screen coordinates to view-local ones plus the scroll offset, e.g. x=500,
        // screen left 200, scrollX 30 gives 330.
        float absX = x - this.screenLocation[0] + _layoutElement.getScrollX();
        float absY = y - this.screenLocation[1] + _layoutElement.getScrollY();

        // The event uses lastDownTime, so it is only consistent after an OnDown has set it; before
        // that the down time is 0.
        MotionEvent motionEvent =
                MotionEvent.obtain(this.lastDownTime, SystemClock.uptimeMillis(), action, absX, absY, 0);
        boolean result = _layoutElement.sliderView.simulateTouchEvent(motionEvent);
        // The event is recycled right after dispatch, so the receiver must not keep a reference to
        // it.
        motionEvent.recycle();

        return result;
    }
}
