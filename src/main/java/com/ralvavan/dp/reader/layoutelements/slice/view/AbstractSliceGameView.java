/*
 * Runs a slice-matching game on a FrameLayout. The constructor creates the stripe views and picks
 * a subset of the description's images. A tap or a stripe change is routed to subclass hooks,
 * which decide and apply each stripe's value. Subclasses report solved stripes back through
 * setStripeSolved. Once every reported stripe is solved, the listener gets a WIN, or, in survival
 * mode, the game grows its stripe count, image count and time scale through nextLevel, picks a new
 * image and reports CONTINUE.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageListener;
import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class AbstractSliceGameView extends FrameLayout implements PartialImageListener {

    /**
     * Kept so that nextLevel can create extra stripes after construction.
     */
    private final Context context;
    protected final List<PartialImageView> stripes;
    protected final List<FileSource> images;
    protected final HashMap<PartialImageView, ArrayList<Number>> stripeValues;
    protected final HashMap<PartialImageView, Number> stripeNumbers;
    protected final HashMap<PartialImageView, Boolean> stripeSolved;
    /**
     * Index into images of the picture currently shown, chosen by pickNewImage.
     */
    protected int currentIndex;
    protected LESliceDescription.SliceGameSettings settings;
    protected LESliceDescription description;
    /**
     * Count of levels completed in survival mode; it drives getGameRatio.
     */
    private int iterations;
    private SliceGameListener listener;
    private float timeScale;

    public AbstractSliceGameView(Context context) {
        super(context);
        this.context = context;
        stripes = new ArrayList<PartialImageView>();
        images = new ArrayList<FileSource>();
        stripeValues = new HashMap<PartialImageView, ArrayList<Number>>();
        stripeNumbers = new HashMap<PartialImageView, Number>();
        stripeSolved = new HashMap<PartialImageView, Boolean>();
        iterations = 0;
    }

    public AbstractSliceGameView(final Context context, final LESliceDescription.SliceGameSettings settings, final LESliceDescription description) {
        this(context);
        this.settings = settings;
        this.description = description;
        int maxImageCount = this.settings.getImageCount();
        List<FileSource> allImages = this.description.getImages();
        // The requested image count is clamped to what the description has, so the copy loop below
        // cannot run past the list.
        if (maxImageCount > allImages.size()) {
            maxImageCount = allImages.size();
        }
        int sliceCount = this.settings.getSliceNumber();
        timeScale = this.settings.getTimeScale();

        for (int i = 0; i < sliceCount; i++) {
            PartialImageView stripe = new PartialImageView(this.context, this.description, this.settings);
            stripe.setOrientation(this.description.getOrientation());
            stripes.add(stripe);
            addView(stripe);
        }

        // Shuffling before copying the first maxImageCount entries makes the chosen images a
        // random subset of the list returned by getImages.
        if (this.settings.shouldShuffle()) {
            Collections.shuffle(allImages);
        }
        for (int i = 0; i < maxImageCount; i++) {
            images.add(allImages.get(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stripes are repositioned only when this view's bounds actually changed.
        if (changed) {
            arrange();
        }
    }

    public abstract void arrange();


    /**
     * Picks a random image index different from the current one. With only one image the only
     * index is 0, so that index is kept; an empty image list makes nextInt
     * throw.
     */
    public final void pickNewImage() {
        Random generator = new Random();
        int newIndex;
        do {
            newIndex = generator.nextInt(images.size());
        } while (images.size() > 1 && newIndex == currentIndex);

        currentIndex = newIndex;

        if (listener != null) {
            listener.onImageSelected(currentIndex);
        }
    }

    public void reset() {
        if (listener != null) {
            listener.onGameStarted();
        }
        arrange();
    }

    public void nextLevel() {
        float gameRatio = getGameRatio();
        // Each value moves toward its maximum by gameRatio of the remaining gap, measured from the
        // current value, so growth compounds over levels. Example: with 3 images, a maximum of 6
        // and a ratio of 0.5, the result is 3 + 0.5 * 3 = 4.5, which is truncated to 4, so one
        // image is added.
        float expectedImages = images.size() + gameRatio * (settings.getMaxImageCount() - images.size());
        float expectedSlices = stripes.size() + gameRatio * (settings.getMaxSliceNumber() - stripes.size());
        float expectedTimeScale = timeScale + gameRatio * (settings.getMaxTimeScale() - timeScale);

        for (int i = stripes.size(); i < (int) expectedSlices; i++) {
            PartialImageView stripe = new PartialImageView(context, description, settings);
            stripe.setOrientation(description.getOrientation());
            stripes.add(stripe);
            addView(stripe);
        }

        // Images are appended in description order, starting at the current count, and never
        // beyond the number the description holds.
        for (int i = images.size(); i < (int) expectedImages && images.size() < description.getImages().size(); i++) {
            images.add(description.getImages().get(images.size()));
        }

        timeScale = expectedTimeScale;

        pickNewImage();
    }

    protected abstract void setStripeValue(PartialImageView stripe, Number value);

    public final void onPointTapped(Constants.Point tap) {
        // For a vertical orientation the tap's x runs across the stripes; for a horizontal one the
        // axes are swapped.
        boolean correctOrientation = description.getOrientation().isVertical();
        double correctX = correctOrientation ? tap.x : tap.y;
        double correctY = correctOrientation ? tap.y : tap.x;
        int decimalSize = 0;
        // Stripe sizes are summed to find the first stripe whose far edge reaches the tap.
        // Example: with sizes 100, 100 and 100, a tap at 150 passes 100 and stops at 200, so the
        // second stripe is hit. A tap beyond the last stripe changes nothing.
        for (PartialImageView stripe : stripes) {
            decimalSize += stripe.getActualSize();
            if (correctX <= decimalSize) {
                final Number value;
                // A tap before the stripe's middle point gives the right value; a tap at or past
                // it gives the wrong one.
                if (stripe.getMiddlePoint() <= correctY) {
                    value = getWrongValue(stripe);
                } else {
                    value = getRightValue(stripe);
                }
                setStripeValue(stripe, value);
                break;
            }
        }
    }

    protected abstract Number getWrongValue(PartialImageView stripe);

    protected abstract Number getRightValue(PartialImageView stripe);

    @Override
    public final void onStripeChanged(PartialImageView stripe) {
        applyStripeValue(stripe, stripe.getNextState());
    }

    protected abstract void applyStripeValue(final PartialImageView stripe, final Number value);

    protected final void setStripeSolved(final PartialImageView stripe, final boolean isSolved) {
        SliceGameListener.GameResult result = SliceGameListener.GameResult.WIN;
        stripeSolved.put(stripe, isSolved);
        // Only stripes that have been reported at least once are in the map, so stripes never
        // reported do not block the result. Stripes added by nextLevel count only after their
        // first report.
        if (!stripeSolved.values().contains(false)) {
            if (settings.getGameType().isSurvival()) {
                ++iterations;
                result = SliceGameListener.GameResult.CONTINUE;
                nextLevel();
            }
            if (listener != null) {
                listener.onGameResult(result);
            }
        }
    }

    private float getGameRatio() {
        // The float cast makes this a real division, capped at 1. Example: 2 iterations with a
        // maximum of 4 gives 0.5.
        return Math.min(1, (float) (iterations) / settings.getIterationMax());
    }

    public void setSliceGameListener(final SliceGameListener listener) {
        this.listener = listener;
    }

    public static AbstractSliceGameView createView(final Context context, final LESliceDescription description, final LESliceDescription.SliceGameSettings settings) {
        final AbstractSliceGameView result;
        switch (settings.getSliceMode()) {
            case PUZZLE_MODE:
                result = new PuzzleSliceGameView(context, settings, description);
                break;
            case RANDOM_SIZE:
                result = new RandomSliceGameView(context, settings, description);
                break;
            // Any slice mode other than puzzle or random size gets fixed-size stripes.
            default:
                result = new FixedSliceGameView(context, settings, description);
                break;
        }
        return result;
    }

    public int getAllocatedTime() {
        // Example: 4 images, 5 stripes and a time scale of 1.5 give round(30.0) = 30.
        return Math.round(images.size() * stripes.size() * timeScale);
    }

    public float getCurrentTimeScale() {
        return timeScale;
    }

    public List<PartialImageView> getCurrentStripes() {
        return stripes;
    }

    public List<FileSource> getCurrentImages() {
        return images;
    }

    public final void highlightStripes() {
        for (PartialImageView stripe : stripes) {
            // The ARGB colour 0x88000000 is a half-transparent black. SRC_ATOP draws it only over
            // the stripe's own pixels, which darkens each stripe.
            stripe.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final void clearHighlight() {
        for (PartialImageView stripe : stripes) {
            stripe.setColorFilter(null);
        }
    }
}
