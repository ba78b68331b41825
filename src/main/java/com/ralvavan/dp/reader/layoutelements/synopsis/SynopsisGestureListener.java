/*
 * Turns engine gestures into synthetic MotionEvents for the LESynopsis list, so the list scrolls
 * and gets clicks. OnDown opens a touch sequence and sets downTime. Vertical scrolls send
 * ACTION_MOVE and TouchUp sends ACTION_UP. A horizontal scroll or a scale sends ACTION_CANCEL and
 * declines the gesture. touchActive records whether a sequence is open.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants.Point;

public final class SynopsisGestureListener extends GestureHandler<LESynopsis>
{
    /**
     * Every event of one touch sequence shares this down time.
     */
    private long downTime = 0;
    private int[] screenLocation = new int[2];
    private boolean touchActive = false;

    public SynopsisGestureListener(LESynopsis layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public final boolean beginGesture(GestureType gestureType, Direction direction, Point point)
    {
        boolean result = super.beginGesture(gestureType, direction, point);

        // Checked before the result test, so an open sequence is closed even when the base handler
        // rejects TouchUp.
        if (gestureType == GestureType.TouchUp && touchActive)
        {
            simulateTouch(MotionEvent.ACTION_UP, point.x, point.y);
            touchActive = false;
        }

        if (result)
        {
            // Refreshed on each accepted gesture; simulateTouch uses it to convert screen
            // coordinates.
            _layoutElement.getLocationOnScreen(screenLocation);

            if (gestureType == GestureType.OnDown && !touchActive)
            {
                downTime = SystemClock.uptimeMillis();
                simulateTouch(MotionEvent.ACTION_DOWN, point.x, point.y);
                touchActive = true;
            }
            else if (gestureType == GestureType.ScrollVertical)
            {
                //nothing to do, let it scroll
            }
            else if (gestureType == GestureType.SingleTapUpConfirmed)
            {
                //nothing to do
            }
            else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.Scale)
            {
                // The list's touch is cancelled and false is returned, leaving the gesture to
                // other handlers.
                simulateTouch(MotionEvent.ACTION_CANCEL, point.x, point.y);
                touchActive = false;
                result = false;
            }
            else
            {
                // Other accepted types are reported as not handled.
                result = false;
            }
        }

        return result;
    }

    @Override
    public final boolean isHandledScroll(GestureType gestureType, Direction direction)
    {
        return false;
    }

    @Override
    public final int scrollVertical(MotionEvent event, float distanceY)
    {
        boolean listProcessed = simulateTouch(MotionEvent.ACTION_MOVE, event.getX(), event.getY());
        // IGNORED when the list processed the move, CONSUMED otherwise.
        return listProcessed ? GestureResult.IGNORED : GestureResult.CONSUMED;
    }

    private boolean simulateTouch(int action, float x, float y)
    {
        // Converts screen coordinates to view-local ones, e.g. x 300 with the view at 100 and
        // scrollX 0 gives 200.
        float newX = x - screenLocation[0] + _layoutElement.getScrollX();
        float newY = y - screenLocation[1] + _layoutElement.getScrollY();
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, newX, newY, 0);
        boolean processed = _layoutElement.listView.simulateTouchEvent(event);
        event.recycle();
        return processed;
    }
}
