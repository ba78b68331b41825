/*
 * Turns gestures on a PDF layout element into that element's click actions. beginGesture first
 * asks the base GestureHandler, then requires the element to be visible. A confirmed single tap
 * runs each Click action from the element's description and claims the gesture only if there was
 * at least one. OnDown and TouchUp are claimed on the same condition but run nothing. Scrolls and
 * gesture ends are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.List;

/**
 * Listens to the gestures on a PDF layout element and triggers its click actions
 */
public class LEPDFEventWellListener extends GestureHandler<AbsLEPDF<?>> {

    /**
     * Constructor
     * @param lepdf,  the LEPDF to listen
     */
    public LEPDFEventWellListener(AbsLEPDF<?> lepdf) {
        super(lepdf);
    }

    @Override
    public boolean beginGesture(GestureType type, Direction direction, Constants.Point viewCoordinate) {

        boolean isParentImageHandling = super.beginGesture(type, direction, viewCoordinate);

        // The non-short-circuit & reads visibility even when the base handler declined; the result
        // is the same as with &&.
        boolean handled = isParentImageHandling & (getLayoutElement().getVisibility() == View.VISIBLE);

        if (handled && (type == GestureType.SingleTapUpConfirmed)) {
            List<AveActionDescription> aveActions =
                    ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
            for (AveActionDescription aveAction : aveActions) {
                getLayoutElement().performOnAveAction(aveAction);
            }
            // A description with zero Click actions runs nothing and returns false, so the tap is
            // left for other handlers.
            handled = aveActions.size() > 0;
        } else if (handled && (type == GestureType.OnDown)) {
            handled = ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click).size() > 0;
        } else if (handled && (type == GestureType.TouchUp)) {
            handled = ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click).size() > 0;
        } else {
            // Reached for any other gesture type, and for every type when the base handler
            // declined or the element is not visible.
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, Direction direction) {
        return false;
    }

    @Override
    public boolean endGesture(GestureType type, Direction direction) {
        return false;
    }

}
