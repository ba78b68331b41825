/*
 * Draws a faint full ring as a track and a white arc over it, choosing the arc in onDraw from the
 * state the setters keep. While indeterminate, onDraw schedules the next frame itself, so the arc
 * turns with no outside calls. removeIndeterminateState latches the determinate mode for good.
 */
package com.ralvavan.utils.widgets.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Circular progress: a ring that fills clockwise with the progress (0 to 100) or, while
 * indeterminate, a quarter arc turning round.
 */
public class CycleProgressBar extends View
{
    /** Time for one turn of the indeterminate arc, in milliseconds. */
    private static final long TURN_DURATION = 1000;

    private boolean _indeterminate = true;
    /**
     * Once this is true, setIndeterminateEnabled(true) leaves the view determinate.
     */
    private boolean _indeterminateRemoved = false;
    private int _progress = 0;
    private final Paint _trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _oval = new RectF();

    public CycleProgressBar(Context context)
    {
        super(context);
        // The stroke is 4 dp, which is 8 px at density 2, and both paints use it.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        _trackPaint.setStyle(Paint.Style.STROKE);
        _trackPaint.setStrokeWidth(stroke);
        _trackPaint.setColor(Color.argb(80, 255, 255, 255));
        _arcPaint.setStyle(Paint.Style.STROKE);
        _arcPaint.setStrokeWidth(stroke);
        _arcPaint.setColor(Color.WHITE);
    }

    public void setIndeterminateEnabled(boolean indeterminate)
    {
        _indeterminate = indeterminate && !_indeterminateRemoved;
        invalidate();
    }

    /**
     * Shows the progress ring only, never the turning arc, from now on.
     */
    public void removeIndeterminateState()
    {
        _indeterminateRemoved = true;
        setIndeterminateEnabled(false);
    }

    /**
     * Progress in percent.
     */
    public void setProgress(int progress)
    {
        // The value is clamped, so 150 becomes 100 and -5 becomes 0.
        _progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The stroke is centred on the oval's outline, so insetting by half its width keeps the
        // whole ring inside the padded area.
        float inset = _arcPaint.getStrokeWidth() / 2f;
        _oval.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(_oval, _trackPaint);
        if (_indeterminate)
        {
            // The start angle follows the uptime clock. At 12250 ms, which is 250 ms into a turn,
            // the arc starts at 90 degrees.
            float start = (SystemClock.uptimeMillis() % TURN_DURATION) * 360f / TURN_DURATION;
            canvas.drawArc(_oval, start, 90f, false, _arcPaint);
            // Requests the next frame so the arc keeps turning; without this call it would stand
            // still until something else invalidated the view.
            postInvalidateOnAnimation();
        }
        else
        {
            // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so 25 percent
            // draws the quarter from 12 to 3 o'clock.
            canvas.drawArc(_oval, -90f, _progress * 3.6f, false, _arcPaint);
        }
    }
}
