/*
 * Turns a list's touch stream into swipe-to-dismiss for one row at a time. A down event picks the
 * row under the finger and starts a velocity tracker only if the callbacks allow that row. Move
 * events then decide whether the gesture is a sideways swipe and, once it is, drag and fade that
 * row. Up or cancel settles the row and clears the gesture state. A non-null tracker marks a live
 * gesture. Only swipe moves return true; every other event goes on to the list.
 */
package com.ralvavan.utils.widgets;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener of a ListView that lets the user swipe a row sideways to dismiss it: the row
 * follows the finger and fades; released past half its width (or flung), it slides out and the
 * callbacks are told its position; otherwise it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
    /**
     * Decides which rows may be dismissed and hears the dismissals.
     */
    public interface DismissCallbacks
    {
        /**
         * Asked once per down event with the adapter position of the touched row; false leaves the
         * whole gesture to the list.
         */
        boolean canDismiss(int position);

        /**
         * The dismissed positions, highest first.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /** Duration of the slide out or back, in milliseconds. */
    private static final long ANIMATION_DURATION = 200;

    private final ListView _listView;
    private final DismissCallbacks _callbacks;
    /**
     * Touch slop in pixels for this display; horizontal travel must exceed it before a swipe
     * starts.
     */
    private final int _slop;
    private final int _minFlingVelocity;
    private final int _maxFlingVelocity;

    /**
     * Raw screen coordinates of the down event, the origin of every later delta.
     */
    private float _downX;
    private float _downY;
    private boolean _swiping;
    private int _downPosition = ListView.INVALID_POSITION;
    private View _downView;
    private VelocityTracker _velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
    {
        _listView = listView;
        _callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        _slop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum fling velocity, so only a fast flick dismisses a row
        // dragged less than half the list width.
        _minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            findDownView(event);
            return false;
        case MotionEvent.ACTION_MOVE:
            if (_velocityTracker == null)
            {
                return false;
            }
            _velocityTracker.addMovement(event);
            float deltaX = event.getRawX() - _downX;
            // A swipe starts once horizontal travel passes the slop and vertical travel is under
            // half of it; e.g. dx 40 with dy 15 starts one, dy 25 does not.
            if (!_swiping && Math.abs(deltaX) > _slop && Math.abs(event.getRawY() - _downY) < Math.abs(deltaX) / 2)
            {
                _swiping = true;
                // Keeps the list and its parents from taking the gesture back as a scroll.
                _listView.requestDisallowInterceptTouchEvent(true);
                // cancel the list's own handling of this touch
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                _listView.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
            if (_swiping)
            {
                _downView.setTranslationX(deltaX);
                // Alpha falls linearly to zero at half the list width: on a 1000-pixel list, a
                // 250-pixel drag gives 0.5.
                _downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / _listView.getWidth())));
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
            if (_velocityTracker == null)
            {
                return false;
            }
            _velocityTracker.addMovement(event);
            // Velocity in pixels per second, capped at the platform maximum.
            _velocityTracker.computeCurrentVelocity(1000, _maxFlingVelocity);
            float upDeltaX = event.getRawX() - _downX;
            float velocityX = _velocityTracker.getXVelocity();
            boolean dismiss = false;
            boolean toRight = upDeltaX > 0;
            // Past half the list width dismisses at any speed; otherwise a fling must be fast
            // enough and go the same way as the drag, so flicking back toward the start keeps the
            // row.
            if (Math.abs(upDeltaX) > _listView.getWidth() / 2)
            {
                dismiss = true;
            }
            else if (_swiping && Math.abs(velocityX) >= _minFlingVelocity && (velocityX > 0) == toRight)
            {
                dismiss = true;
            }
            // Without a started swipe the row never moved, so nothing animates even if the
            // distance test passed.
            if (_swiping)
            {
                finishSwipe(_downView, _downPosition, dismiss, toRight);
            }
            reset();
            return false;
        case MotionEvent.ACTION_CANCEL:
            // A cancel always slides the row back.
            if (_downView != null && _swiping)
            {
                finishSwipe(_downView, _downPosition, false, false);
            }
            reset();
            return false;
        default:
            return false;
        }
    }

    /** Finds the row under a down event, if it may be dismissed. */
    private void findDownView(MotionEvent event)
    {
        int[] listLocation = new int[2];
        _listView.getLocationOnScreen(listLocation);
        // Converts the raw point into list coordinates, matching the children's hit rectangles.
        int x = (int) event.getRawX() - listLocation[0];
        int y = (int) event.getRawY() - listLocation[1];
        Rect rect = new Rect();
        for (int i = 0; i < _listView.getChildCount(); i++)
        {
            View child = _listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y))
            {
                int position = _listView.getPositionForView(child);
                if (_callbacks.canDismiss(position))
                {
                    _downView = child;
                    _downPosition = position;
                    _downX = event.getRawX();
                    _downY = event.getRawY();
                    _velocityTracker = VelocityTracker.obtain();
                    _velocityTracker.addMovement(event);
                }
                // Stops at the first row hit, whether or not it may be dismissed.
                return;
            }
        }
    }

    private void finishSwipe(final View row, final int position, boolean dismiss, boolean toRight)
    {
        if (!dismiss)
        {
            row.animate().translationX(0).alpha(1f).setDuration(ANIMATION_DURATION);
            return;
        }
        // Slides the row a full list width off in the swipe's direction while fading it out.
        row.animate().translationX(toRight ? _listView.getWidth() : -_listView.getWidth()).alpha(0f).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // the row view is recycled by the list: put it back in place
                        row.setTranslationX(0);
                        row.setAlpha(1f);
                        _callbacks.onDismiss(_listView, new int[] { position });
                    }
                });
    }

    /**
     * A null tracker afterwards makes moves and ups pass through until the next accepted down.
     */
    private void reset()
    {
        if (_velocityTracker != null)
        {
            _velocityTracker.recycle();
        }
        _velocityTracker = null;
        _downView = null;
        _downPosition = ListView.INVALID_POSITION;
        _swiping = false;
    }
}
