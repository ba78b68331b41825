/*
 * Gesture handler for an LEWebView that claims no gesture: isHandledScroll, beginGesture and
 * endGesture each return false for every gesture type, direction and point, and the element is
 * only passed on to the base class.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

public final class LEWebViewGestureHandler extends GestureHandler<LEWebView>
{
    public LEWebViewGestureHandler(LEWebView leWebView)
    {
        super(leWebView);
    }

    @Override
    public final boolean isHandledScroll(com.ralvavan.dp.reader.engine.GestureHandler.GestureType gestureType, com.ralvavan.dp.reader.engine.GestureHandler.Direction direction)
    {

        // Any scroll, whatever its type or direction, is reported as not handled.
        return false;
    }

    @Override
    public final boolean beginGesture(com.ralvavan.dp.reader.engine.GestureHandler.GestureType gestureType, com.ralvavan.dp.reader.engine.GestureHandler.Direction direction, Constants.Point point)
    {
        return false;
    }

    @Override
    public final boolean endGesture(com.ralvavan.dp.reader.engine.GestureHandler.GestureType gestureType, com.ralvavan.dp.reader.engine.GestureHandler.Direction direction)
    {
        return false;
    }
}
