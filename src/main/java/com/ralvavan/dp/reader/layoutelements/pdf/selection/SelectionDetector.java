package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectStrategy;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link SelectionDetector} analyze the touch events to detect which sort
 * of selection can take place.
 */
public class SelectionDetector implements OnGestureListener, OnTouchListener, GestureDetectorContextLoadedListener
{
    /**
     * Delay in milliseconds before a long press is fired.
     */
    private static final int LONG_PRESS_DELAY = 500;

    /**
     * The states the selection can go through.
     */
    public enum SelectingState
    {
        /** One the finger touched her, we wait for a long press */
        WAITING,

        /** A long press occured */
        LONGPRESSED,

        /** The selection occured */
        SELECTED,

        /**
         * The user somehow changed the selection. It can be expand, retract or
         * whatever.
         */
        EXPANDING,

        /**
         * The state is currently waiting for the context
         */
        LOADING_CONTEXT,

        /** The state is resetted and currently "sleep" */
        IDLE,

        /** The state is currently editing the selection */
        EDITING,
    }

    /**
     * Class that handle the state of the item which get selected by this touch
     * events.
     */
    public abstract class SelectionState implements GestureDetectorContextLoadedListener
    {

        /**
         * Handle the touch events for this state
         * 
         * @param event
         *            the motion event
         * @return true if we consumed the event, else false
         */
        public abstract boolean onTouchEvent(MotionEvent event);

        /**
         * Invoked when a short press occured. Usually, implementations of this
         * method should either do nothing or inform the user there has been
         * something.
         * 
         * @param e
         *            the motion event.
         */
        public abstract void onShowPress(MotionEvent e);

        /**
         * Invoked when an on-going scroll event occurs. Binds the calls within
         * this class with the delegate.
         * 
         * @param e1
         *            The first motion event, that started the scrolling.
         * @param e2
         *            The event that is currently processing.
         * @param distanceX
         *            The distance of the scroll on the X axis (no set
         *            direction).
         * @param distanceY
         *            The distance of the scroll on the Y axis (no set
         *            direction)
         * @return true if the event was used, false otherwise
         */
        public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * Invoked when a long press event occurs. Binds the calls within this
         * class with the delegate
         * 
         * @param e
         *            The motion event.
         */
        public abstract void onLongPress(MotionEvent e);

        @Override
        public abstract void onContextLoaded(DisplayContext content);

        @Override
        public abstract void onContextLoaded(DisplayContext content, MotionEvent e);
    }

    /**
     * A class which define the distance between two points to see if the two
     * points can be considered as "pointing" at the same spot.
     */
    public static class DistanceThreshold
    {

        private int _xAxis = 0;
        private int _yAxis = 0;

        /**
         * Constructor
         * 
         * @param xAxis
         * @param yAxis
         */
        public DistanceThreshold(int xAxis, int yAxis)
        {
            super();
            _xAxis = xAxis;
            _yAxis = yAxis;
        }

        public int getXAxis()
        {
            return _xAxis;
        }

        public void setXAxis(int xAxis)
        {
            this._xAxis = xAxis;
        }

        public int getYAxis()
        {
            return _yAxis;
        }

        public void setYAxis(int yAxis)
        {
            this._yAxis = yAxis;
        }

        /**
         * Evaluate whether or not the new point pass the threshold compared to
         * the previous. The threshold is then consider as a space and not a
         * distance.
         * 
         * @param event
         *            the new event
         * @param previousEvent
         *            the previous we should compare to
         * @param threshold
         *            the threshold to test
         * @return true if the distances of the points are eceeding the
         *         maximation else false
         */
        public static boolean overThreshold(MotionEvent event, MotionEvent previousEvent, DistanceThreshold threshold)
        {
            // A missing reference point always counts as over the threshold.
            if (previousEvent == null)
                return true;

            return overThreshold(new PointF(event.getX(), event.getY()),
                    new PointF(previousEvent.getX(), previousEvent.getY()), threshold);
        }

        /**
         * Evaluate whether or not the new point pass the threshold compared to
         * the previous. The threshold is then consider as a space and not a
         * distance.
         * 
         * @param event
         *            the new event
         * @param previousEvent
         *            the previous point we should compare to
         * @param threshold
         *            the threshold to test
         * @return true if the distances of the points are eceeding the
         *         maximation else false
         */
        public static boolean overThreshold(MotionEvent event, PointF previousEvent, DistanceThreshold threshold)
        {
            if (previousEvent == null)
                return true;

            return overThreshold(new PointF(event.getX(), event.getY()), previousEvent, threshold);
        }

        /**
         * Evaluate whether or not the new point pass the threshold compared to
         * the previous. The threshold is then consider as a space and not a
         * distance.
         * 
         * @param newPoint
         *            the new point
         * @param previousPoint
         *            the previous we should compare to
         * @param threshold
         *            the threshold to test
         * @return true if the distances of the points are eceeding the
         *         maximation else false
         */
        public static boolean overThreshold(PointF newPoint, PointF previousPoint, DistanceThreshold threshold)
        {
            if (previousPoint == null)
                return true;

            // Each axis is tested separately, and only a strict excess counts. With (10, 10): dx =
            // 10 and dy = 3 gives false, while dx = 11 gives true.
            return Math.abs(newPoint.x - previousPoint.x) > threshold.getXAxis()
                    || Math.abs(newPoint.y - previousPoint.y) > threshold.getYAxis();
        }
    }

    private GestureDetector _gestureScanner;
    private SelectionDirection _direction;
    private PDFTextSelector _selectionHelper;
    private boolean _waitingForLongPress;
    private MotionEvent _lastDownEvent;
    private Runnable _longPressedRunnable;
    private Handler _mainHandler;
    private List<SelectingState> _history;
    private TextExcerpt _showPress;
    private TextExcerpt _currentSelection;
    private OnPDFTextSelectionListener _onSelectionListener;
    private DistanceThreshold _longPressMoveThreshold;
    private DistanceThreshold _scrollRefreshSelectionThreshold;
    private PointF _lastScrollPosition;

    private List<SelectionValidator> _selectionValidators;
    private SelectingState _state;
    private Map<SelectingState, SelectionState> _states;

    /**
     * Constructor
     *
     * @param context
     * @param selectionHelper
     * @param listener
     */
    public SelectionDetector(Context context, PDFTextSelector selectionHelper,
                             OnPDFTextSelectionListener listener)
    {
        // The gesture detector reports back to this object, so its callbacks are routed to
        // whichever state is current when they arrive.
        this._gestureScanner = new GestureDetector(context, this);

        this._selectionHelper = selectionHelper;
        this._onSelectionListener = listener;

        // Long presses are handled by our own "waitingForLongPress" manager
        // instead of the gesture detector
        this._gestureScanner.setIsLongpressEnabled(false);

        // The delayed long press is posted to the main looper, so onLongPress runs on the main
        // thread, 500 ms after waitForLongPress.
        this._mainHandler = new Handler(Looper.getMainLooper());
        this._longPressedRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // Uses the down event saved by waitForLongPress, not the event that was current
                // when the delay expired.
                onLongPress(_lastDownEvent);
            }
        };

        this._history = new ArrayList<SelectionDetector.SelectingState>();

        // The finger may drift up to 10 px on each axis before a pending long press is cancelled.
        this._longPressMoveThreshold = new DistanceThreshold(10, 10);
        // While expanding, the selection is recomputed only after the finger has moved more than 5
        // px on some axis since the last recompute.
        this._scrollRefreshSelectionThreshold = new DistanceThreshold(5, 5);

        // The state map must exist before any event is delegated. changeState itself does not read
        // it.
        this.initStates();
        // _state is still null here, so the first history entry is null. The listener is set above
        // because changeState notifies it.
        this.changeState(SelectingState.IDLE);

        this._direction = SelectionDirection.FORWARD;

        this._selectionValidators = new ArrayList<SelectionValidator>();
        // The order matters: the null check is added first so that later validators can
        // dereference newSelection.
        this.initDefaultValidators();
    }

    /**
     * Apply a long press
     * 
     * @param e
     * @return true if a word was selected, else false
     */
    private boolean longPress(MotionEvent e)
    {
        // Select the word under the finger
        this._showPress = this._selectionHelper.select(SelectStrategy.WORD,
                new PointF(e.getX(), e.getY()), null, this._direction);

        // Nothing under the finger. The previous _currentSelection is left unchanged and no state
        // change follows.
        if (this._showPress == null)
            return false;

        // _currentSelection is derived from the word found by the long press. _showPress keeps the
        // word itself.
        this._currentSelection = this._showPress.copy(null);

        return true;
    }

    /**
     * Add a selection validator to the list of validator. A selection is only
     * valid if every validator accepts it.
     *
     * @param sv the validator to apply at the end of each selection
     */
    public void addSelectionValidator(SelectionValidator sv)
    {
        this._selectionValidators.add(sv);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    /**
     * Method called when a press is shown to the user (touch up before a long
     * press for example).
     */
    @Override
    public void onShowPress(MotionEvent e)
    {
        // Delegate to the current state
        this._states.get(this._state).onShowPress(e);
    }

    /**
     * Delegate the scroll to the current state.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Delegate to the current state
        return this._states.get(this._state).onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Evaluate if the selection is to take in account
     *
     * @param newSelection the new selection (what's at cause)
     * @return true if every validator accepts the new selection, else false
     */
    private boolean isValidSelection(TextExcerpt newSelection)
    {
        // With no previous selection, the "didn't change" and index validators always accept. Only
        // the null and blank checks can reject.
        return isValidSelection(null, newSelection);
    }

    /**
     * Evaluate if the selection is to take in account
     *
     * @param oldSelection the original selection (optional)
     * @param newSelection the new selection (what's at cause)
     * @return true if the old and the new both are valid, and the new is
     * different, else false
     */
    private boolean isValidSelection(TextExcerpt oldSelection, TextExcerpt newSelection)
    {
        // Validators run in insertion order and stop at the first refusal. This short-circuit is
        // what keeps a null newSelection from reaching validators that dereference it.
        for (SelectionValidator sv : this._selectionValidators)
        {
            // Validators receive the state current at call time, so calling this after changeState
            // gives them the new state.
            if (!sv.isValid(oldSelection, newSelection, this._direction, this._state))
                return false;
        }

        return true;
    }

    /**
     * Indicates if the selection is only space.
     *
     * @param selection the String we test
     * @return true if the string provided is empty, blank or null
     */
    private boolean blanckSelection(TextExcerpt selection)
    {
        // If it's null it's LOGICALY blank
        if (selection == null || selection.getExcerpt() == null)
            return true;

        // for all the char
        for (char c : selection.getExcerpt().toCharArray())
        {
            // If only one character is NOT a blank space
            if (!Character.isWhitespace(Character.valueOf(c)))
                // the string isn't blanck
                return false;
        }

        // If we're here, it means that the string is blanck
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        this._states.get(this._state).onLongPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * Pass the touch event to the current state and to the gesture detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The state handler runs first, and the gesture detector is then always fed the same
        // event. The event counts as consumed if either of them consumed it.
        boolean result = this._states.get(this._state).onTouchEvent(event);

        return this._gestureScanner.onTouchEvent(event) || result;
    }

    /**
     * Get the current state of the selection
     *
     * @return the current state
     */
    public SelectingState getState()
    {
        return this._state;
    }

    /**
     * Change the state of the selection
     *
     * @param newState
     *            the new state of the selection
     */
    public void changeState(SelectingState newState)
    {
        // Re-entering the current state is a no-op: nothing is notified and nothing is added to
        // the history.
        if (newState == this._state)
            return;

        // The listener is called before the history and _state are updated. It therefore sees the
        // history without the state being left, and getState() still returns the old state.
        this._onSelectionListener.onStateChanged(this._history, newState);

        // The history only grows and is never cleared here. Its last entry is always the state
        // that was just left.
        this._history.add(this._state);
        this._state = newState;
    }

    /**
     * Initialize the states for this directive
     */
    private void initStates()
    {
        this._states = new HashMap<SelectingState, SelectionState>();

        {
            // -> LONGPRESSED
            this._states.put(SelectingState.WAITING, new SelectionState()
            {

                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {
                    // A context loaded without an event does nothing. With an event, it is treated
                    // as a long press at that event.
                    if (e != null)
                        this.onLongPress(e);
                }

                // NOTHING
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    return false;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                // NOTHING
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    // Select the word under the finger
                    if (longPress(e))
                    {
                        // Fire the event of selection because there is a
                        // selection
                        _onSelectionListener.onSelection(_currentSelection);
                        // This is now waiting for finger left movement
                        changeState(SelectingState.LONGPRESSED);
                    }
                }

            });
        }

        {
            // -> WAITING
            // -> SELECTED
            this._states.put(SelectingState.LONGPRESSED, new SelectionState()
            {

                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {

                }

                // We can catch Finger Up
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    // getAction is compared whole, so only a plain ACTION_UP matches.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Only the null and blank checks apply here, because no previous selection
                        // is passed.
                        if (isValidSelection(_currentSelection))
                        {
                            // Fire the finish event
                            _onSelectionListener.onSelection(_currentSelection);
                            _onSelectionListener.onSelected(_currentSelection);
                            // CONTINUE
                            changeState(SelectingState.SELECTED);
                        }
                        else
                        {
                            changeState(SelectingState.WAITING);
                        }

                        // The finger-up is consumed whether or not the selection was accepted.
                        return true;
                    }

                    return false;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                // NOTHING
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                // NOTHING
                @Override
                public void onLongPress(MotionEvent e)
                {
                }

            });
        }

        {
            // -> LONGPRESSED
            this._states.put(SelectingState.SELECTED, new SelectionState()
            {

                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {
                    // As in WAITING, a replayed event starts a new word selection from the
                    // selected state.
                    if (e != null)
                        this.onLongPress(e);
                }

                // NOTHING
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    return false;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                // NOTHING
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    if (longPress(e))
                    {
                        // Fire the event of selection because there is a
                        // selection
                        _onSelectionListener.onSelection(_currentSelection);
                        // CONTINUE
                        changeState(SelectingState.LONGPRESSED);
                    }
                }
            });
        }

        {
            // -> SELECTED
            this._states.put(SelectingState.EXPANDING, new SelectionState()
            {
                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {

                }

                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    // Wait until finger is left
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Fire the finish event
                        _onSelectionListener.onSelected(_currentSelection);
                        // This is now selected
                        changeState(SelectingState.SELECTED);
                    }

                    // Every touch event is consumed while expanding, including the ones that are
                    // not a finger-up.
                    return true;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    // Select the text and return true
                    if (DistanceThreshold.overThreshold(e2, _lastScrollPosition, _scrollRefreshSelectionThreshold))
                    {
                        // The reference point moves only when a refresh happens, so small moves
                        // add up until one axis passes 5 px.
                        _lastScrollPosition = new PointF(e2.getX(), e2.getY());

                        // Copy the current selection
                        TextExcerpt newSelection = new FoxitTextExcerpt(_currentSelection.getStartIndex(), _currentSelection
                                .getEndIndex(), _currentSelection.getExcerpt());

                        // The return value is not used. The code relies on select updating
                        // newSelection, which is a separate object so that a rejected result
                        // leaves _currentSelection untouched.
                        _selectionHelper.select(SelectStrategy.STRICT, new PointF(e2.getX(), e2.getY()), newSelection,
                                _direction);

                        // If the new selection is valid
                        if (isValidSelection(newSelection))
                        {
                            // Rebuild the current selection with the new
                            // content
                            newSelection.copy(_currentSelection);
                            // Notice all listener of an on selection
                            _onSelectionListener.onSelection(_currentSelection);
                        }
                    }

                    return true;
                }

                // NOTHING
                @Override
                public void onLongPress(MotionEvent e)
                {
                }

            });
        }

        {
            // -> previous state (EDITING, SELECTED, EXPANDING)
            // -> WAITING
            this._states.put(SelectingState.LOADING_CONTEXT, new SelectionState()
            {
                // These are the only states a finished context load may return to. Any other
                // previous state falls back to WAITING.
                List<SelectingState> _previousAllowed = new ArrayList<SelectingState>(Arrays
                        .asList(new SelectingState[]{
                                SelectingState.EDITING,
                                SelectingState.SELECTED,
                                SelectingState.EXPANDING
                        }));

                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {
                    // Save the state to set
                    SelectingState stateToSet = SelectingState.IDLE;

                    // If it exists, take the last
                    if (_history.size() != 0)
                        stateToSet = _history.get(_history.size() - 1);

                    boolean found = false;

                    // If there is a selection and the last state allows to go back
                    if (_currentSelection != null && _previousAllowed.contains(stateToSet))
                    {
                        // ... change regarding the history
                        changeState(stateToSet);
                        found = true;
                    }

                    // If we didn't found a go on
                    if (!found)
                        // Got on with the waiting
                        changeState(SelectingState.WAITING);

                    // If there is an event, replay it on the new state
                    if (e != null)
                        if (e.getAction() == MotionEvent.ACTION_UP)
                            _states.get(_state).onTouchEvent(e);
                        else
                            _states.get(_state).onLongPress(e);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    // Consume the events while the context loads
                    return true;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                // NOTHING
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                // NOTHING
                @Override
                public void onLongPress(MotionEvent e)
                {
                }

            });
        }

        {
            this._states.put(SelectingState.IDLE, new SelectionState()
            {

                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {

                }

                // NOTHING
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    // This state is sleeping
                    return false;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                }

            });
        }

        {
            // -> SELECTED
            // -> WAITING
            this._states.put(SelectingState.EDITING, new SelectionState()
            {

                @Override
                public void onContextLoaded(DisplayContext content)
                {
                    onContextLoaded(content, null);
                }

                @Override
                public void onContextLoaded(DisplayContext content, MotionEvent e)
                {
                    // A replayed event goes through the normal touch handling, so a pending
                    // finger-up can complete the edit.
                    if (e != null)
                        this.onTouchEvent(e);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    if (MotionEvent.ACTION_UP == event.getAction())
                    {

                        // If the selection is valid
                        if (isValidSelection(null, _currentSelection))
                        {
                            // Fire the finish event
                            _onSelectionListener.onSelected(_currentSelection);
                            // This is now selected
                            changeState(SelectingState.SELECTED);
                            // Only an accepted finger-up is consumed. A refused one moves to
                            // WAITING and still returns false.
                            return true;
                        }
                        else
                        {
                            // This is now waiting for a new Selection
                            changeState(SelectingState.WAITING);
                        }
                    }

                    return false;
                }

                // NOTHING
                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                }

            });
        }
    }

    /**
     * Intercept this methode to evaluate when a long press is to be made.
     * 
     * @param event
     *            the motion event...
     */
    private void waitForLongPress(MotionEvent event)
    {
        // The saved event is what the delayed runnable later uses as the long-press position.
        this._lastDownEvent = event;
        this._waitingForLongPress = true;

        // Each call posts a further callback. Earlier pending ones are only dropped by
        // removeLongPressCallback.
        this._mainHandler.postDelayed(this._longPressedRunnable, LONG_PRESS_DELAY);
    }

    /**
     * Removed the callback to execute the long press because something changed
     * over a threeshold
     * 
     * @param event
     *            the new motion event
     */
    private void removeLongPressCallback(MotionEvent event)
    {
        // The pending long press is cancelled if one was being waited for or if the finger went
        // up.
        boolean removeLongPress = this._waitingForLongPress || event.getAction() == MotionEvent.ACTION_UP;

        // On a move, drifting more than 10 px from the down position on either axis also cancels
        // it. With no recorded down event, overThreshold returns true, so it cancels.
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            removeLongPress = removeLongPress
                    || DistanceThreshold.overThreshold(event, this._lastDownEvent, this._longPressMoveThreshold);

        if (removeLongPress)
            this._mainHandler.removeCallbacks(this._longPressedRunnable);

        // The waiting flag is always cleared, even when no callback was removed.
        this._waitingForLongPress = false;
    }

    /**
     * Get the selection
     * 
     * @return the current selection
     */
    public TextExcerpt getCurrentSelection()
    {
        return this._currentSelection;
    }

    public void resetSelection()
    {
        // The state changes first, so the listener is notified while the old selection is still
        // set.
        this.changeState(SelectingState.IDLE);

        this._currentSelection = null;

        this._lastDownEvent = null;
        this._lastScrollPosition = null;
    }

    /**
     * Change the direction in which selection should be made
     * 
     * @param dir
     *            the direction we gonna make the selections
     */
    public void setDirection(SelectionDirection dir)
    {
        this._direction = dir;
    }

    @Override
    public void onContextLoaded(DisplayContext content)
    {
        this.onContextLoaded(content, null);
    }

    @Override
    public void onContextLoaded(DisplayContext content, MotionEvent event)
    {
        // Context loads are delegated to the current state. Each state decides whether an
        // accompanying event is replayed.
        this._states.get(this._state).onContextLoaded(content, event);
    }

    public void setCurrentSelection(TextExcerpt currentSelection)
    {
        this._currentSelection = currentSelection;
    }

    private void initDefaultValidators()
    {
        // Add a first validator to test if newSelection isn't null
        this.addSelectionValidator(new SelectionValidator()
        {

            /**
             * Test that the new selection isn't null.
             */
            @Override
            public boolean isValid(TextExcerpt previousSelection, TextExcerpt newSelection, SelectionDirection direction,
                                   SelectingState currentState)
            {
                // This must stay first in the list: the validators after it call methods on
                // newSelection without a null check.
                return newSelection != null;
            }

            @Override
            public String getError()
            {
                return "The selection can't be null";
            }

        });

        // Default blanck exception
        this.addSelectionValidator(new SelectionValidator()
        {

            @Override
            public boolean isValid(TextExcerpt previousSelection, TextExcerpt newSelection,
                                   SelectionDirection direction, SelectingState currentState)
            {
                // Both null and empty text are rejected before the whitespace scan. Any single
                // non-whitespace character accepts the selection.
                String value = newSelection.getExcerpt();

                // If it's null or empty
                if (value == null || value.length() == 0)
                    // Is already invalid
                    return false;

                // for the length
                for (int i = 0; i < newSelection.getExcerpt().length(); i++)
                    // If at least one character is not a whitespace
                    if (!Character.isWhitespace(newSelection.getExcerpt().charAt(i)))
                        // The selection isn't blank
                        return true;

                // The selection is blanck, so it isn't valid
                return false;
            }

            @Override
            public String getError()
            {
                return "The selection can't be blank";
            }

        });

        // Default differential test
        this.addSelectionValidator(new SelectionValidator()
        {

            @Override
            public boolean isValid(TextExcerpt previousSelection, TextExcerpt newSelection,
                                   SelectionDirection direction, SelectingState currentState)
            {
                // If there is nothing to compare with
                if (previousSelection == null || previousSelection.getExcerpt() == null)
                    // Keep it
                    return true;

                // Assumes the new selection's text is not null. The blank validator above has
                // already rejected a null text.
                return !previousSelection.getExcerpt().equals(newSelection.getExcerpt());
            }

            @Override
            public String getError()
            {
                return "The selection didn't change";
            }
        });

        this.addSelectionValidator(new SelectionValidator()
        {

            @Override
            public boolean isValid(TextExcerpt previousSelection, TextExcerpt newSelection,
                                   SelectionDirection direction, SelectingState currentState)
            {
                if (previousSelection == null)
                    return true;

                // Reads the detector's _direction field rather than the direction argument. When
                // moving FORWARD, the start index must stay fixed (for example 12 stays 12 while
                // the end moves). Otherwise the end index must stay fixed.
                return (_direction == SelectionDirection.FORWARD) ? newSelection.getStartIndex() == previousSelection
                        .getStartIndex() : newSelection.getEndIndex() == previousSelection.getEndIndex();
            }

            @Override
            public String getError()
            {
                return "The selection indexes are not valid";
            }
        });
    }
}
