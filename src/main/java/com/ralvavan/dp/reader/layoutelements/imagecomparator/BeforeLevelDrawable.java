package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws only the left part of the bitmap, up to the cursor: the level (0 to 10000) gives the cursor's place across the width.
 */
final class BeforeLevelDrawable extends BitmapDrawable {

    BeforeLevelDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int w = bounds.right;
        int h = bounds.bottom;
        int split = bounds.left + (int) ((long) bounds.width() * getLevel() / 10000);
        canvas.save();
        canvas.clipRect(bounds.left, bounds.top, split, h);
        super.draw(canvas);
        canvas.restore();
    }
}
