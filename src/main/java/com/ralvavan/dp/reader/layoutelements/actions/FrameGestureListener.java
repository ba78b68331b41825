/*
 * Handles gestures for an action frame. A gesture counts only if the base handler accepts it and
 * it is a confirmed single tap. The frame description's click-triggered actions then run in list
 * order, and the tap is reported handled only if at least one action ran. Every other gesture
 * type, gesture end and scroll query reports not handled.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import java.util.List;

public final class FrameGestureListener extends GestureHandler<LEActionFrame>
{

    /**
     * Instantiates a new FrameGestureListener.
     *
     * @param frameLayoutElement the current layout element
     */
    public FrameGestureListener(LEActionFrame frameLayoutElement)
    {
        super(frameLayoutElement);
    }

    @Override
    public final boolean beginGesture(GestureType type, Direction direction, Constants.Point point)
    {
        // The base handler decides first; if it rejects the gesture, the result stays false and no
        // action runs.
        boolean result = super.beginGesture(type, direction, point);

        if (result)
        {
            if (type == GestureType.SingleTapUpConfirmed)
            {
                // dispatch
                List<AveActionDescription> lstActionDescriptions = ((LEFrameDescription) getLayoutElement()
                        .getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription aveActionDescription : lstActionDescriptions)
                {
                    getLayoutElement().performOnAveAction(aveActionDescription);
                }

                // An empty click list makes the tap return false even though the base handler
                // accepted it; for example, a frame with zero click actions never claims a tap.
                if (lstActionDescriptions.size() > 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }

            }
            else
            {
                result = false;
            }

        }

        return result;
    }



    @Override
    public final boolean endGesture(GestureType type, Direction direction)
    {
        // Frames never claim the end of a gesture.
        return false;
    }

    @Override
    public final boolean isHandledScroll(GestureType type, Direction direction)
    {
        // Frames never claim scrolls, in any direction.
        return false;
    }
}
