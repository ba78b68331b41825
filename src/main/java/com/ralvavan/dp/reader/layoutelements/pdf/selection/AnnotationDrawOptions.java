package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Drawing settings for annotation rectangles: a paint plus a margin applied around each rectangle.
 */
public class AnnotationDrawOptions
{
    /** The options used to paint the rectangle */
    private Paint _paint;
    
    /** The margin applied to the rectangle */
    private int _margin;
    
    private void init()
    {
        _paint = new Paint();
        // Alpha 128 of 255 gives a half-transparent black fill, so the covered content stays
        // visible.
        _paint.setColor(Color.argb(128, 0, 0, 0));
        _paint.setStyle(Paint.Style.FILL);
    }
    
    
    public AnnotationDrawOptions(int margin)
    {
        init();
        _margin = margin;
    }
    
    /**
     * Create a new drawing options based on the given paint.
     * @param paint
     */
    public AnnotationDrawOptions(Paint paint)
    {
        _paint = paint;
    }

    public Paint getPaint()
    {
        return _paint;
    }

    public int getMargin()
    {
        return _margin;
    }

    public void setMargin(int _margin)
    {
        this._margin = _margin;
    }

    /**
     * Create a deep copy of this annotation draw options
     * @return a new instance w/0 of same params copied.
     */
    public AnnotationDrawOptions deepCopy()
    {
        // Only the colour and style are carried over to the new paint; any other paint setting
        // gets the defaults of a new Paint.
        Paint paint = new Paint();
        paint.setColor(this._paint.getColor());
        paint.setStyle(this._paint.getStyle());
        
        // This constructor also builds a default paint, which setPaint then replaces.
        AnnotationDrawOptions options = new AnnotationDrawOptions(_margin);
        options.setPaint(paint);
        return options;
    }

    public void setPaint(Paint paint)
    {
        this._paint = paint;
    }
}
