/*
 * Decides which gestures an image element takes and turns them into button press and release,
 * click actions and full-screen opening. beginGesture first requires the base handler's acceptance
 * and a visible element, then claims OnDown and TouchUp only for buttons, SingleTapUpConfirmed for
 * buttons or for images with click actions, and DoubleTap when full screen is enabled. Scrolls and
 * gesture ends are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;

/**
 * The Class ImageGestureHandler{@link GestureHandler}.
 */
public final class ImageGestureHandler extends GestureHandler<LEImage> {

    /**
     * Instantiates a new image gesture handler.
     * 
     * @param layoutElement
     *        the layout element
     */
    public ImageGestureHandler(LEImage layoutElement) {
        super(layoutElement);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.GestureHandler#beginGesture(com.
     * ralvavan.dp.reader.engine.EventWell.GestureType,
     * com.ralvavan.dp.reader.engine.EventWell.Direction,
     * com.ralvavan.dp.reader.model.Constants.Point)
     */
    @Override
    public final boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point p) {
        // Non-short-circuit &, so super.beginGesture runs even when the element is hidden.
        boolean ret = super.beginGesture(gestureType, direction, p) & getLayoutElement().getVisibility() == View.VISIBLE;
        
        if (ret) {
            if (gestureType == GestureType.OnDown) {
                if (getLayoutElement().getLayoutElementDescription().isButton()) {
                    getLayoutElement().pressButton();
                    ret = true;
                } else {
                    ret = false;
                }
            } else if (gestureType == GestureType.TouchUp) {
                if (getLayoutElement().getLayoutElementDescription().isButton()) {
                    getLayoutElement().releaseButton();
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                // Every other type, SingleTapUpConfirmed and DoubleTap included, starts as false
                // here; the checks below may set it back to true.
                ret = false;
            }
            if (gestureType == GestureType.SingleTapUpConfirmed) {
                if (getLayoutElement().getLayoutElementDescription().isButton()) {
                    getLayoutElement().releaseButton();
                    ret = true;
                }
                
                // Click actions run for buttons and plain images alike.
                List<AveActionDescription> actions = ((LEImageDescription) getLayoutElement()
                        .getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription action : actions) {
                    getLayoutElement().performOnAveAction(action);
                }
                
                // For example, a plain image with two click actions: ret is false from above, then
                // false | true gives true; with no actions the tap is not claimed.
                ret |= actions.size() > 0;
            }

            // Checked for every accepted gesture type, but only DoubleTap can match.
            if (getLayoutElement().getLayoutElementDescription().isFullScreen() && gestureType.equals(GestureType.DoubleTap)) {
                getLayoutElement().openFullScreen();
                ret = true;
            }
        } else {
            // A rejected gesture, such as one on a hidden image, releases a button so it does not
            // stay pressed.
            if (getLayoutElement().getLayoutElementDescription().isButton()) {
                getLayoutElement().releaseButton();
            }
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.GestureHandler#isHandledScroll(com.
     * ralvavan.dp.reader.engine.EventWell.GestureType,
     * com.ralvavan.dp.reader.engine.EventWell.Direction)
     */
    @Override
    public final boolean isHandledScroll(GestureType gestureType, Direction direction) {
        // Never claims a scroll, whatever its type or direction.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.GestureHandler#endGesture(com.
     * ralvavan.dp.reader.engine.EventWell.GestureType,
     * com.ralvavan.dp.reader.engine.EventWell.Direction)
     */
    @Override
    public final boolean endGesture(GestureType gestureType, Direction direction) {

        return false;
    }
}
