/*
 * Draws a row of dots from two values, the dot count and the active index; both setters store
 * their value and call invalidate, and onDraw reads them on the next pass.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one a page, centred in the view; the active page's dot is white, the others
 * grey.
 */
public class PageIndicator extends View
{
    private int _dotCount = 0;
    private int _activeDot = 0;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _radius;
    private final float _spacing;

    public PageIndicator(Context context)
    {
        super(context);
        // Radius and spacing are in dp, so on a density-2 screen the dots have a 6 px radius and
        // their centres are 24 px apart.
        float density = getResources().getDisplayMetrics().density;
        _radius = 3 * density;
        _spacing = 12 * density;
    }

    public void setDotCount(int count)
    {
        _dotCount = count;
        invalidate();
    }

    public void setActiveDot(int index)
    {
        _activeDot = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Half the span between the first and last centres is taken off the middle. For example, a
        // width of 200, 3 dots and spacing 24 give centres at 76, 100 and 124. With a count of 0,
        // nothing is drawn.
        float startX = (getWidth() - (_dotCount - 1) * _spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < _dotCount; i++)
        {
            _paint.setColor(i == _activeDot ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(startX + i * _spacing, y, _radius, _paint);
        }
    }
}
