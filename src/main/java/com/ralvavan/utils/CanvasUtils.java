package com.ralvavan.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing of debug overlays.
 */
public final class CanvasUtils
{
    private CanvasUtils()
    {
    }

    /**
     * Draws the outline of the rectangle and its diagonals.
     */
    public static void debugRect(Canvas canvas, int left, int top, int right, int bottom, Paint paint)
    {
        // The paint's style is saved here and restored at the end, so a shared paint keeps its
        // fill setting for later drawing.
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, paint);
        canvas.drawLine(left, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, top, paint);
        paint.setStyle(style);
    }

    /**
     * Draws the text with its baseline at (x, y).
     */
    public static void debugText(Canvas canvas, String text, int x, int y, Paint paint)
    {
        canvas.drawText(text, x, y, paint);
    }
}
