package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws only the right part of the bitmap, from the cursor.
 */
final class AfterLevelDrawable extends LevelSplitDrawable {

    AfterLevelDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    void clip(Canvas canvas, Rect bounds, int split) {
        // From the split to the right edge; level 0 shows the whole bitmap.
        canvas.clipRect(split, bounds.top, bounds.right, bounds.bottom);
    }
}
