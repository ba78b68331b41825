/*
 * Routes the gestures of a sub layout to a priority-ordered list of child handlers. beginGesture
 * first asks the base handler whether the gesture is supported. If it is, and the layout's scroll
 * direction is not 0, it offers the gesture to the children in order until one accepts. A child
 * that accepts a horizontal or vertical scroll is remembered as its owner. Later scroll, fling and
 * endGesture calls go to that owner, and endGesture clears it. Scale goes to the event listener of
 * the current layout container, and only when the layout scrolls and scale gestures are enabled.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Les interactions sont délégués en fonction de wellListener
 *
 */
public class SubLayoutGestureListener  extends GestureHandler<LESubLayout>{

    /**
     * Order is priority: index 0 is asked first. addChildHandler refuses duplicates.
     */
    List<com.ralvavan.dp.reader.engine.GestureHandler> childHandlers;
    /**
     * Set by beginGesture when a child accepts a scroll of that axis, and cleared by endGesture
     * for the same axis.
     */
    private com.ralvavan.dp.reader.engine.GestureHandler verticalHandler;
    private com.ralvavan.dp.reader.engine.GestureHandler horizontalHandler;
    public SubLayoutGestureListener(LESubLayout layoutElement)
    {
        super(layoutElement);
        childHandlers = new ArrayList<com.ralvavan.dp.reader.engine.GestureHandler>();
    }

    @Override
    public boolean beginGesture(GestureType gestureType, Direction direction, Point point)
    {
        // When the base handler rejects the gesture, no child is asked and false is returned.
        boolean supported = super.beginGesture(gestureType, direction, point);
        boolean handled = false;
        if (supported) {
            // Stops at the first child that returns true.
            for (int i = 0; !handled && i < childHandlers.size(); i++) {
                com.ralvavan.dp.reader.engine.GestureHandler handler = childHandlers.get(i);

                // With a scroll direction of 0, no child is offered the gesture, so handled stays
                // false inside the loop.
                if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
                    handled = handler.beginGesture(gestureType, direction, point);
                    if (handled) {
                        if (gestureType == GestureType.ScrollHorizontal)
                            horizontalHandler = handler;
                        if (gestureType == GestureType.ScrollVertical)
                            verticalHandler = handler;
                    }
                }
            }
            // A fling counts as handled when one child still owns both axes from earlier scroll
            // begins, whatever the children answered for the fling itself.
            if (gestureType == GestureType.Fling && horizontalHandler == verticalHandler && horizontalHandler != null) {
                handled = true;
            }

            if (gestureType.equals(GestureType.DoubleTap)) {
            }
            if (gestureType.equals(GestureType.Scale)) {
                // For a scrollable layout that no child took, the answer follows
                // isScaleGestureEnable.
                if (!handled) {
                    //Dans le cas d'un layout non scrollable, on renvoi faux pour que
                    //l'event ne soit pas pris en charge
                    handled = getLayoutElement().getLayoutElementDescription().getScrollDirection() == 0 ? false : getLayoutElement().getLayoutElementDescription().isScaleGestureEnable();
                }
            }
        }
        return handled;
    }




    @Override
    public boolean endGesture(GestureType gestureType, Direction direction)
    {
        // A scroll end goes only to its owner, which is then cleared. Any other type, or a scroll
        // with no owner, is offered to the children in order until one returns true.
        boolean result = false;
        if (gestureType == GestureType.ScrollHorizontal && horizontalHandler != null){
            result = horizontalHandler.endGesture(gestureType, direction);
            horizontalHandler = null;
        }
        else if (gestureType == GestureType.ScrollVertical && verticalHandler != null){
            result = verticalHandler.endGesture(gestureType, direction);
            verticalHandler = null;
        } else {
            for (int i = 0; !result && i < childHandlers.size(); i++) {
                result = childHandlers.get(i).endGesture(gestureType, direction);    
            }
        }

        return result;
    }



    @Override
    public int scrollHorizontal(MotionEvent event, float distance)
    {
        // A negative distance means Right, otherwise Left, e.g. -12 gives Right and 0 gives Left.
        Direction direction = (distance < 0) ? Direction.Right : Direction.Left;

        // Stays CONSUMED when the owner refuses this direction, so the scroll is swallowed rather
        // than handed to another child.
        int result = GestureResult.CONSUMED;
        if (horizontalHandler != null){
            if (horizontalHandler.isHandledScroll(GestureType.ScrollHorizontal, direction)){
                result = horizontalHandler.scrollHorizontal(event, distance);    
            }
        } else if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {

            boolean foundChild = false;
            for (int i = 0; !foundChild && i < childHandlers.size(); i++) {
                com.ralvavan.dp.reader.engine.GestureHandler handler = childHandlers.get(i);
                foundChild = handler.isHandledScroll(GestureType.ScrollHorizontal, direction);
                result = foundChild ? handler.scrollHorizontal(event, distance) : result;
            }
        }
        return result;
    }

    @Override
    public int scrollVertical(MotionEvent event, float distance)
    {
        // A negative distance means Bottom, otherwise Top; the rest mirrors scrollHorizontal.
        Direction direction = (distance < 0) ? Direction.Bottom : Direction.Top;
        int result = GestureResult.CONSUMED;
        if (verticalHandler != null){
            if (verticalHandler.isHandledScroll(GestureType.ScrollVertical, direction)) {
                result = verticalHandler.scrollVertical(event, distance);
            }
        } else if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {

            boolean foundChild = false;
            for (int i = 0; !foundChild && i < childHandlers.size(); i++)
            {
                com.ralvavan.dp.reader.engine.GestureHandler handler = childHandlers.get(i);
                foundChild = handler.isHandledScroll(GestureType.ScrollVertical, direction);
                result = foundChild ? handler.scrollVertical(event, distance) : result;
            }
        }
        return result;
    }

    @Override
    public boolean fling(float velocityX, float velocityY)
    {
        // The horizontal owner takes priority over the vertical one. The owners are not cleared
        // here. Without an owner, or when the layout does not scroll, the result is false.
        if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
            if (horizontalHandler != null)
                return horizontalHandler.fling(velocityX, velocityY);
            if (verticalHandler != null)
                return verticalHandler.fling(velocityX, velocityY);
        }
        return false;
    }

    @Override
    public int scale(float scaleFactor, float focusX, float focusY) {
        // PASS_THROUGH unless the layout scrolls and has scale gestures enabled.
        int result = GestureResult.PASS_THROUGH;

        if(getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0 
                && getLayoutElement().getLayoutElementDescription().isScaleGestureEnable()){
            result = getLayoutElement().getCurrentLayoutContainer().getEventWellListener().scale(scaleFactor, focusX, focusY);
        }
        return result;
    }

    /**
     * With skipParent, the handler goes to index 0 and is asked first; a handler already present
     * keeps its position.
     */
    public final void addChildHandler(com.ralvavan.dp.reader.engine.GestureHandler handler, boolean skipParent) {
        if (!childHandlers.contains(handler)) {
            if (skipParent) {
                childHandlers.add(0, handler);
            } else {
                childHandlers.add(handler);
            }
        }
    }

    public final void removeChildHandler(com.ralvavan.dp.reader.engine.GestureHandler handler) {
        if (childHandlers.contains(handler)) {
            childHandlers.remove(handler);
        }
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, Direction direction) {
        // Reports every scroll type and direction as handled.
        return true;
    }

    /**
     * Appelle l'implementation de base de beginGesture, sans passer par les enfants.
     * @param gestureType Type de gesture
     * @param direction Direction du geste
     * @param point Point initial du gesture
     * @return Resultat de l'implementation de base
     */
    public final boolean beginGestureBase(GestureType gestureType,
            Direction direction, Point point) {

        return super.beginGesture(gestureType, direction, point);
    }
}
