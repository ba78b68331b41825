package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

/**
 * Equal stripes of the image to find, showing its parts out of order: a tap on a stripe shows the
 * next part there (the previous one on its far half); the game is won when every stripe shows its
 * own part.
 */
public class PuzzleSliceGameView extends FixedSliceGameView {

    /**
     * Sizes are random, so the outcome of this call is not repeatable.
     */
    public PuzzleSliceGameView(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @Override
    public void arrange() {
        // With no size yet there is nothing to cut the stripes from; the stripes keep what they
        // showed before.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        placeStripes(getStripeSizes());
        stripeSolved.clear();
        int count = stripes.size();
        // Offsets 1 to count-1 from i, wrapped: with 4 stripes, stripe 3 gets (3+1+r)%4 for r in
        // 0..2, so part 0, 1 or 2. A single stripe can only show its own part, so it starts
        // solved.
        for (int i = 0; i < count; i++) {
            PartialImageView stripe = stripes.get(i);
            // any part but its own
            int value = count > 1 ? (i + 1 + random.nextInt(count - 1)) % count : i;
            stripe.setImageIndex(currentIndex);
            showPart(stripe, value);
            stripeSolved.put(stripe, value == i);
        }
    }

    private void showPart(PartialImageView stripe, int part) {
        stripeNumbers.put(stripe, part);
        // Parts are cut at multiples of the stripe's own size, so part k starts at k times that
        // size.
        stripe.setOffset(part * stripe.getFinalSize());
    }

    @Override
    protected Number getRightValue(PartialImageView stripe) {
        // Wraps: the last part is followed by part 0.
        return (stripeNumbers.get(stripe).intValue() + 1) % stripes.size();
    }

    @Override
    protected Number getWrongValue(PartialImageView stripe) {
        // Adding the count keeps the value non-negative before %, which in Java keeps the sign:
        // part 0 goes back to the last part.
        return (stripeNumbers.get(stripe).intValue() - 1 + stripes.size()) % stripes.size();
    }

    @Override
    protected void applyStripeValue(PartialImageView stripe, Number value) {
        showPart(stripe, value.intValue());
        // Solved when the part shown matches the stripe's place in the list.
        setStripeSolved(stripe, value.intValue() == stripes.indexOf(stripe));
    }
}
