package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;

import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

/**
 * Like the fixed game, with stripes of random sizes (from half to one and a half times the even
 * size).
 */
public class RandomSliceGameView extends FixedSliceGameView {

    public RandomSliceGameView(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @Override
    protected float[] getStripeSizes() {
        float[] sizes = new float[stripes.size()];
        float total = 0.0f;
        for (int i = 0; i < sizes.length; i++) {
            // Weights from 0.5 up to 1.5.
            sizes[i] = 0.5f + random.nextFloat();
            total += sizes[i];
        }
        for (int i = 0; i < sizes.length; i++) {
            // Dividing by the total makes fractions that sum to 1: weights 0.5, 1.0 and 1.5 give
            // 1/6, 1/3 and 1/2.
            sizes[i] /= total;
        }
        return sizes;
    }
}
