package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws one side of the bitmap only: the level (0 to 10000) gives the split's place across the width.
 */
abstract class LevelSplitDrawable extends BitmapDrawable {

    LevelSplitDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /** Clips the canvas to the side that is drawn. */
    abstract void clip(Canvas canvas, Rect bounds, int split);

    @Override
    protected boolean onLevelChange(int level) {
        // Returns true so the new level is drawn at once.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Level 2500 on bounds from x 0 and 800 wide puts the split at 200. The product is taken
        // as a long, since width times 10000 overflows an int from a width of 214749 up.
        int split = bounds.left + (int) ((long) bounds.width() * getLevel() / 10000);
        // Saved and restored, so the clip never reaches later drawing on the canvas.
        canvas.save();
        clip(canvas, bounds, split);
        super.draw(canvas);
        canvas.restore();
    }
}
