package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.Arrays;
import java.util.Random;

/**
 * Stripes of equal size, each showing its part of one of the images: a tap on a stripe shows the
 * next image there (the previous one on its far half); the game is won when every stripe shows
 * the image to find.
 */
public class FixedSliceGameView extends AbstractSliceGameView {

    /**
     * Kept for the view's life, so each arrange deals fresh wrong images.
     */
    protected final Random random = new Random();

    public FixedSliceGameView(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        super(context, settings, description);
    }

    /**
     * @return the size of each stripe, as fractions of the image that add up to 1
     */
    protected float[] getStripeSizes() {
        // Equal fractions, e.g. 4 stripes give 0.25 each; no stripes give an empty array.
        float[] sizes = new float[stripes.size()];
        Arrays.fill(sizes, 1.0f / stripes.size());
        return sizes;
    }

    /**
     * Places the stripes one after the other along the orientation's axis, each showing the part
     * from offset to offset + size.
     */
    protected final void placeStripes(float[] sizes) {
        boolean vertical = description.getOrientation().isVertical();
        // Stripes run along the width when vertical, along the height otherwise.
        int side = vertical ? getWidth() : getHeight();
        float offset = 0.0f;
        for (int i = 0; i < stripes.size(); i++) {
            PartialImageView stripe = stripes.get(i);
            stripe.setPartialImageListener(this);
            // The whole view is every stripe's container, so all stripes cut from the same scaled
            // image.
            stripe.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            // Rounding both ends from the running offset leaves no gaps; e.g. 3 stripes over 100
            // px give 0-33, 33-67 and 67-100.
            int start = Math.round(offset * side);
            int end = Math.round((offset + sizes[i]) * side);
            FrameLayout.LayoutParams params = vertical
                    ? new FrameLayout.LayoutParams(end - start, FrameLayout.LayoutParams.MATCH_PARENT)
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, end - start);
            if (vertical) {
                params.leftMargin = start;
            } else {
                params.topMargin = start;
            }
            stripe.setLayoutParams(params);
            // setOffset and setFinalSize each redraw the stripe if it already has an image.
            stripe.setOffset(offset);
            stripe.setFinalSize(sizes[i]);
            offset += sizes[i];
        }
    }

    @Override
    public void arrange() {
        // Before layout the sizes are zero and every stripe would be zero wide, so a later call
        // must place them.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        placeStripes(getStripeSizes());
        // Cleared so no stripe keeps its solved state from the previous deal.
        stripeSolved.clear();
        for (PartialImageView stripe : stripes) {
            // any image but the one to find
            int value = images.size() > 1
                    ? (currentIndex + 1 + random.nextInt(images.size() - 1)) % images.size()
                    : currentIndex;
            // With 4 images and currentIndex 1 the value is 2, 3 or 0, never 1; with one image it
            // must be the answer, so that stripe starts solved.
            stripeNumbers.put(stripe, value);
            stripeSolved.put(stripe, value == currentIndex);
            stripe.setImageIndex(value);
        }
    }

    @Override
    protected void setStripeValue(PartialImageView stripe, Number value) {
        // Goes through the stripe so its listener, this view as set in placeStripes, gets the
        // change.
        stripe.changeState(value);
    }

    @Override
    protected Number getRightValue(PartialImageView stripe) {
        // Next image, wrapping around; e.g. with 4 images, 3 goes to 0.
        return (stripeNumbers.get(stripe).intValue() + 1) % images.size();
    }

    @Override
    protected Number getWrongValue(PartialImageView stripe) {
        // Previous image; adding images.size() keeps it from going negative, e.g. 0 goes to 3.
        return (stripeNumbers.get(stripe).intValue() - 1 + images.size()) % images.size();
    }

    @Override
    protected void applyStripeValue(PartialImageView stripe, Number value) {
        // Kept in step with the image shown, since the next and previous values are computed from
        // it.
        stripeNumbers.put(stripe, value);
        stripe.setImageIndex(value.intValue());
        // The stripe counts as solved only while it shows the image to find.
        setStripeSolved(stripe, value.intValue() == currentIndex);
    }
}
