/*
 * Keeps the text sizes its parent set up and rescales both from them each time a cell is bound.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.util.TypedValue;

/**
 * Synopsis row whose text grows and shrinks with the page scale.
 */
public class ScaledSynopsisItem extends SynopsisItem {

    private final float titleSize;

    private final float descriptionSize;

    public ScaledSynopsisItem(Context context) {
        super(context);
        this.titleSize = this.titleView.getTextSize();
        this.descriptionSize = this.descriptionView.getTextSize();
    }

    @Override
    public void applyScale(double scale) {
        // Multiplying the base, not the current size, stops repeated binds compounding: a 20 px
        // title at scale 1.5 is always 30 px.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.titleSize * scale));
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.descriptionSize * scale));
    }
}
