package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

public interface GestureHandler {
    
    
    /**
     * Integer results returned by scale and scroll calls; EventWellLayout acts on PASS_THROUGH and
     * CONSUMED.
     */
    final class GestureResult {
        public static final int IGNORED = 1;
        
        /**
         * For scale, CONSUMED makes onScale return false to the detector.
         */
        public static final int CONSUMED = 2;
        
        /**
         * The gesture should be given to another view.
         */
        public static final int PASS_THROUGH = 3;
    }
    
    // Ensures that all gesture constants are unique.
    enum GestureType {
        Scale,
        ScrollHorizontal,
        ScrollVertical,
        Fling,
        SingleTapUp,
        SingleTapUpConfirmed,
        TouchUp,
        DoubleTap,
        OnDown,
        LongPress
    }
    
    enum Direction {
        Left, Right, Bottom, Top, Front, Back, None
    }
    
    boolean isHandledScroll(GestureType gestureType, Direction dataDirection);
    
    boolean isContainsGesture(Constants.Point pos);
    
    /**
     * Call this method to initiate a gesture.
     * 
     * @param type The generic gesture type (@see GestureType).
     * @param dir The gesture direction, if the type involve a direction (it is the case for scrolls and flings)
     * @param pos The position where the gesture was first detected.
     * @return True if the view has a valid handler for that gesture in this particular state, false to search for another handler.
     */
    boolean beginGesture(GestureType type, Direction dir, Constants.Point pos);

    /**
     * Call this method to finalize the gesture (often happens after a touch up on the screen).
     * 
     * @param type The generic gesture type.
     * @param direction The gesture direction, if the type involve a direction (it is the case for scrolls and flings)
     * @return True if the view has a valid handler for that gesture in this particular state, false otherwise.
     */
    boolean endGesture(GestureType type, Direction direction);
    
    /**
     * Method called when a Scale gesture is detected.
     * 
     * @see GestureResult
     * @param scaleFactor The scale factor of the gesture.
     * @param focusX The X position of the scaling point.
     * @param focusY The Y position of the scaling point.
     * @return The gesture return code.
     */
    int scale(float scaleFactor, float focusX, float focusY);
    
    /**
     * Method called when a scroll vertical is detected.
     * 
     * @see GestureResult
     * @return The gesture return code.
     */
    int scrollVertical(final MotionEvent e, float distance);
    
    /**
     * Method called when a scroll horizontal is detected.
     * 
     * @see GestureResult
     * @return The gesture return code.
     */
    int scrollHorizontal(final MotionEvent e, float distance);

    /**
     * Method called when a fling gesture is detected.
     * 
     * @param velocityX Velocity, in pixels per second.
     * @param velocityY Velocity, in pixels per second.
     * @return Whether the fling is handled or not.
     */
    boolean fling(float velocityX, float velocityY);
}
