package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws only the left part of the bitmap, up to the cursor.
 */
final class BeforeLevelDrawable extends LevelSplitDrawable {

    BeforeLevelDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    void clip(Canvas canvas, Rect bounds, int split) {
        // From the left edge to the split; level 10000 shows the whole bitmap.
        canvas.clipRect(bounds.left, bounds.top, split, bounds.bottom);
    }
}
