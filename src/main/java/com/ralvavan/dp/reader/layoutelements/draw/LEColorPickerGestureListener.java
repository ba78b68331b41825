/*
 * Turns a confirmed single tap on a color picker into a color-channel command that carries the
 * tapped pixel's color. The tap's screen position is made relative to the element, then mapped
 * through the inverse of the image view's matrix into bitmap pixel coordinates, and the pixel is
 * read from the loaded bitmap. Scrolls are never claimed. Other gesture types only get the base
 * result, combined with a visibility check.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.DispatchListenersManager;

@SuppressWarnings("rawtypes")
public final class LEColorPickerGestureListener extends GestureHandler<LEColorPicker>
{
    /**
     * Reused buffer for getLocationOnScreen, so each tap does not allocate a new array.
     */
    private int[] _location = new int[2];
    private Constants.Point _offset = new Constants.Point();
    
    public LEColorPickerGestureListener(LEColorPicker le)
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
        // A hidden picker returns false and dispatches nothing.
        boolean result = super.beginGesture(type, direction, location) && getLayoutElement().getVisibility() == View.VISIBLE;
        
        if (result && (type == GestureType.SingleTapUpConfirmed))
        {
            _layoutElement.getLocationOnScreen(_location);
            
            // Example: a tap at screen (300, 500) on an element whose top-left corner is at (100,
            // 200) gives the offset (200, 300).
            _offset.x = (int)(location.x - _location[0]);
            _offset.y = (int)(location.y - _location[1]);
            
            LEColorPicker le = getLayoutElement();
            int x = (int)_offset.x;
            int y = (int)_offset.y;
            
            // Before the bitmap has loaded, the tap is still reported as handled but no color is
            // sent.
            if (le.bitmapWrapper.loaded())
            {
                Matrix m = new Matrix();
                // The image matrix maps bitmap coordinates to view coordinates, and its inverse
                // maps them back. Example: with scale 2 and translation (20, 0), the view point
                // (220, 300) maps to bitmap pixel (100, 150).
                le.imageView.getImageMatrix().invert(m);
                
                float[] points = new float[2];
                points[0] = x;
                points[1] = y;
                
                m.mapPoints(points);
                
                Bitmap bitmap = le.bitmapWrapper.get();
                int pixelX = (int)points[0];
                int pixelY = (int)points[1];
                // Taps outside the displayed image map outside the bitmap
                if (pixelX >= 0 && pixelY >= 0 && pixelX < bitmap.getWidth() && pixelY < bitmap.getHeight())
                {
                    int pixel = bitmap.getPixel(pixelX, pixelY);
                    // Pixels with alpha of 9 or less out of 255 are ignored, so nearly transparent
                    // areas of the image send no color.
                    if (Color.alpha(pixel) > 9)
                    {
                        // The full ARGB pixel value is sent to ColorChannelListener listeners on
                        // the channel named in the picker's description.
                        DispatchListenersManager.getInstance().perform(new ColorChannelCommand(le, ColorChannelListener.class),
                                le._layoutElementDescription.getColorChannel(), pixel);
                    }
                }
            }
        }
        
        return result;
    }
}
