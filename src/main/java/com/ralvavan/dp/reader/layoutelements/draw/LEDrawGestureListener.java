/*
 * Translates gestures into drawing calls on an LEDraw element. beginGesture turns the screen
 * location into element-relative coordinates, then acts on the gesture type. A down gesture with
 * the brush or eraser starts a stroke, a single tap stamps or flood-fills, and a scale or touch-up
 * gesture ends the stroke and requests a redraw. scrollHorizontal extends the stroke while
 * _isDrawing is set. The location array and touch point are shared between methods, so
 * scrollHorizontal uses the element position captured by the most recent beginGesture.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;

@SuppressWarnings("rawtypes")
public final class LEDrawGestureListener extends GestureHandler<LEDraw>
{
    /**
     * A single instance is mutated on every call and passed to the LEDraw methods, so they always
     * receive this same object.
     */
    private Constants.Point _touchPoint = new Constants.Point();
    /**
     * Set only when onStrokeBegin accepts a stroke, and cleared by Scale and TouchUp gestures.
     */
    private boolean _isDrawing = false;
    private int[] _location = new int[2];
    
    public LEDrawGestureListener(LEDraw le)
    {
        super(le);
    }
    
    @Override
    public final boolean isHandledScroll(GestureType type, Direction direction)
    {
        return false;
    }
    
    @Override
    public final boolean beginGesture(GestureType type, Direction direction, Constants.Point location)
    {
        boolean result = super.beginGesture(type, direction, location) && getLayoutElement().getVisibility() == View.VISIBLE;
        
        if (result)
        {
            _layoutElement.getLocationOnScreen(_location);
            setTouchPoint(location.x, location.y);
            
            // Only checked when the page scale is not 1
            boolean pointOutOfScreen = false;
            // This check runs only when the parent is scaled. At scale 1, pointOutOfScreen stays
            // false.
            if (_layoutElement.getParentScale() != 1)
            {
                Point display = DeviceUtils.getDisplaySize(_layoutElement.getContext());
                
                // The origin is the bounds origin minus the element's screen position, and the
                // size is the full display size.
                Constants.Rect screenRect = new Constants.Rect((_layoutElement.getBounds().origin.x - _location[0]), (_layoutElement.getBounds().origin.y - _location[1]), display.x, display.y);
                
                Constants.Rect layoutElementRect = new Constants.Rect(_layoutElement.getBounds().origin.x, _layoutElement.getBounds().origin.y, _layoutElement.getWidth(), _layoutElement.getHeight());
                
                double percentInScreen = screenRect.percentSurface(layoutElementRect);
                
                // Any gesture is rejected when percentSurface returns less than 95.
                pointOutOfScreen = percentInScreen < 95;
            }
            
            if (pointOutOfScreen)
            {
                result = false;
            }
            else if (type == GestureType.Scale)
            {
                // A scale gesture is never claimed. It ends any stroke in progress and requests a
                // redraw with a null region.
                result = false;
                _isDrawing = false;
                _layoutElement.invalidateRegion((RectF)null);
            }
            else if ((type == GestureType.OnDown) && isBrushOrEraser())
            {
                // The value from onStrokeBegin decides both whether the gesture is claimed and
                // whether later scrolls extend the stroke.
                result = _layoutElement.onStrokeBegin(_touchPoint);
                _isDrawing = result;
            }
            else if (type == GestureType.SingleTapUp)
            {
                // Tools other than FILL, BRUSH and ERASER do nothing on a tap, but the gesture
                // still returns true.
                switch (_layoutElement.getTool())
                {
                    case FILL:
                        _layoutElement.onFloodFill(_touchPoint);
                        break;
                    case BRUSH:
                    case ERASER:
                        _layoutElement.onStamp(_touchPoint);
                        break;
                    default:
                        break;
                }
            }
            else if (type == GestureType.TouchUp)
            {
                _layoutElement.invalidateRegion((RectF)null);
                _isDrawing = false;
            }
        }
        
        return result;
    }
    
    @Override
    public final int scrollHorizontal(MotionEvent e, float distanceX)
    {
        // The tool is checked again on every scroll, so changing the tool mid-stroke stops the
        // stroke from growing. The method always returns IGNORED.
        if (_isDrawing && isBrushOrEraser())
        {
            // The event coordinates are offset by the _location captured in the last beginGesture,
            // not by a fresh screen position.
            setTouchPoint(e.getX(), e.getY());
            _layoutElement.onStroke(_touchPoint);
        }
        
        return GestureResult.IGNORED;
    }
    
    private void setTouchPoint(double x, double y)
    {
        // Example: a touch at (450, 320) with the element at screen (50, 20) gives the touch point
        // (400, 300).
        _touchPoint.x = (int)(x - _location[0]);
        _touchPoint.y = (int)(y - _location[1]);
    }
    
    private boolean isBrushOrEraser()
    {
        return (_layoutElement.getTool() == LEDrawDescription.Tool.BRUSH || _layoutElement.getTool() == LEDrawDescription.Tool.ERASER);
    }
}
