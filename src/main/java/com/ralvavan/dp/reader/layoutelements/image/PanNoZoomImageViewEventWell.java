package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

/**
 * The Class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell to
 * avoid the zoom
 */
public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell {

    /**
     * Instantiates a new pan no zoom image view event well.
     * 
     * @param context
     *            the context
     */
    public PanNoZoomImageViewEventWell(Context context) {
        super(context);
    }

    @Override
    public boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point point) {
        if (gestureType == GestureType.Scale) {
            return false;
        } else {
            return super.beginGesture(gestureType, direction, point);
        }
    }

}
