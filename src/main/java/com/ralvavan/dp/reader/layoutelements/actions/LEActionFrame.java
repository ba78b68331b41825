/*
 * Builds a see-through frame element whose only job is to run click actions. Its gesture listener
 * dispatches taps to the description's actions. Its lifecycle hooks do nothing except mark the
 * content loaded during preload.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

public class LEActionFrame extends LEFrame
{

    public LEActionFrame(Context context)
    {
        super(context);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        // Applied after the base call, so the frame draws no background of its own.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDestroy()
    {
        // Nothing to do

    }

    @Override
    public void onLoad()
    {
        // Nothing to do
    }

    @Override
    public void onPreload()
    {
        // There is no content to fetch, so preload reports the content as Loaded at once.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds)
    {
        // Nothing to do
    }

    @Override
    public void onUnload()
    {
        // Nothing to do
    }

    @Override
    public GestureHandler<?> getEventWellListener()
    {
        return gestureListener;
    }

    /**
     * One listener is created per frame and bound to it, and getEventWellListener returns that
     * same instance each time.
     */
    FrameGestureListener gestureListener = new FrameGestureListener(this);

}
