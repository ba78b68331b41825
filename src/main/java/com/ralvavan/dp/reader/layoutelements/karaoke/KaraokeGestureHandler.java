/*
 * Turns a confirmed single tap on a karaoke layout into a highlight selection. The superclass
 * handling runs first; only when it does not consume the gesture does the base handling run, and
 * if that accepts it the tap point is converted from screen coordinates to coordinates relative to
 * the element. For SingleTapUpConfirmed that point goes to LEKaraoke.selectHighlightAt and the
 * gesture counts as handled, while every other gesture type reports false.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.graphics.Point;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutGestureListener;
import com.ralvavan.dp.reader.model.Constants;

public final class KaraokeGestureHandler extends SubLayoutGestureListener {
    
    /**
     * Reused buffers, refilled on each gesture instead of being allocated per tap.
     */
    private Point touchPoint;
    private int[] screenLocation;
    
    public KaraokeGestureHandler(LESubLayout linkedLayoutElement) {
        super(linkedLayoutElement);
        touchPoint = new Point();
        screenLocation = new int[2];
    }

    @Override
    public final boolean beginGesture(final GestureHandler.GestureType gesture, GestureHandler.Direction direction, Constants.Point clickLocation) {
        boolean result = super.beginGesture(gesture, direction, clickLocation);
        
        if (!result) {
            result = super.beginGestureBase(gesture, direction, clickLocation);
                        
            if (result) {
                _layoutElement.getLocationOnScreen(screenLocation);
                double x = clickLocation.x;
                double y = clickLocation.y;
                // Subtracting the element's screen origin, e.g. a click at (300,500) on an element
                // placed at (100,200) gives (200,300).
                touchPoint.x = (int) (x - screenLocation[0]);
                touchPoint.y = (int) (y - screenLocation[1]);
                if (gesture.equals(GestureHandler.GestureType.SingleTapUpConfirmed)) {
                    result = true;
                    ((LEKaraoke) getLayoutElement()).selectHighlightAt(touchPoint); 
                } else {
                    result = false;
                }
            }
        }
        
        return result;
    }
    

}
