package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

/**
 * Shows one stripe of an image of the slice game: the part from offset to offset + finalSize
 * (fractions of the image along the orientation's axis) of the image scaled to the parent
 * container.
 */
public class PartialImageView extends ImageView {

    private final LESliceDescription description;

    /**
     * Defaults to the first declared orientation until setOrientation is called.
     */
    private LESliceDescription.Orientation orientation = LESliceDescription.Orientation.values()[0];

    private float offset = 0.0f;

    private float finalSize = 1.0f;

    /**
     * Empty until set; decode then keeps the image at its file size.
     */
    private Rect parentContainer = new Rect();

    /**
     * -1 so the first setImageIndex call always decodes.
     */
    private int imageIndex = -1;

    private Bitmap bitmap;

    private Number nextState;

    private PartialImageListener listener;

    public PartialImageView(Context context, LESliceDescription description, LESliceDescription.SliceGameSettings settings) {
        super(context);
        this.description = description;
        // FIT_XY stretches the cut part to fill the view's layout size.
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Does not redraw; the new orientation shows at the next showPart.
     */
    public void setOrientation(LESliceDescription.Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Fraction of the image, 0 to 1, where the stripe starts; redraws at once.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        showPart();
    }

    public float getOffset() {
        return this.offset;
    }

    public void setFinalSize(float finalSize) {
        this.finalSize = finalSize;
        showPart();
    }

    public float getFinalSize() {
        return this.finalSize;
    }

    /** The area the whole image is scaled to. */
    public void setParentContainer(Rect parentContainer) {
        // Only read when decoding and sizing, so set it before setImageIndex; an already decoded
        // image keeps its old scale.
        this.parentContainer = parentContainer;
    }

    public void setPartialImageListener(PartialImageListener listener) {
        this.listener = listener;
    }

    public void setImageIndex(int index) {
        setImageIndex(index, null);
    }

    /**
     * Shows the description's image at index; onLoaded runs (posted) once it is shown.
     */
    public void setImageIndex(int index, Runnable onLoaded) {
        // Decodes again only for a new index or after a failed decode; the same index reuses the
        // scaled bitmap.
        if (index != this.imageIndex || this.bitmap == null) {
            this.imageIndex = index;
            // get(index) throws for an index outside the image list.
            this.bitmap = decode(this.description.getImages().get(index).getAbsoluteFilePath());
        }
        showPart();
        if (onLoaded != null) {
            // Posted, so it runs after this call returns, from the view's message queue.
            post(onLoaded);
        }
    }

    /** The whole image, as scaled to the parent container. */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /** The stripe's size in pixels along the orientation's axis. */
    public int getActualSize() {
        // Width for vertical stripes, height otherwise; e.g. width 900 and finalSize 0.25 give
        // 225.
        int side = this.orientation.isVertical() ? this.parentContainer.width() : this.parentContainer.height();
        return Math.round(side * this.finalSize);
    }

    /** The middle of the stripe across the orientation's axis, in pixels. */
    public int getMiddlePoint() {
        // Across the axis: e.g. a vertical stripe in a container 600 high gives 300.
        return (this.orientation.isVertical() ? this.parentContainer.height() : this.parentContainer.width()) / 2;
    }

    public Number getNextState() {
        return this.nextState;
    }

    /**
     * Gives the stripe its next state; the listener applies it.
     */
    public void changeState(Number state) {
        // Only stored; with no listener the stripe keeps showing its old image.
        this.nextState = state;
        if (this.listener != null) {
            this.listener.onStripeChanged(this);
        }
    }

    private Bitmap decode(String path) {
        Bitmap decoded = BitmapFactory.decodeFile(path);
        // A failed decode gives null and showPart then draws nothing; an empty container leaves
        // the image unscaled.
        if (decoded == null || this.parentContainer.isEmpty()) {
            return decoded;
        }
        // Scaling to the container makes the offset fractions match the stripe's place on screen.
        return Bitmap.createScaledBitmap(decoded, this.parentContainer.width(), this.parentContainer.height(), true);
    }

    private void showPart() {
        if (this.bitmap == null) {
            return;
        }
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        Rect part;
        if (this.orientation.isVertical()) {
            // Clamped so at least one column is cut; e.g. width 900, offset 0.5 and size 0.25 give
            // columns 450 to 675, and offset 1.0 still cuts column 899.
            int left = Math.min(width - 1, Math.round(width * this.offset));
            // The left + 1 floor keeps the width above zero, which Bitmap.createBitmap requires.
            part = new Rect(left, 0, Math.max(left + 1, Math.min(width, Math.round(width * (this.offset + this.finalSize)))), height);
        } else {
            // Same clamping as for columns, applied to rows.
            int top = Math.min(height - 1, Math.round(height * this.offset));
            part = new Rect(0, top, width, Math.max(top + 1, Math.min(height, Math.round(height * (this.offset + this.finalSize)))));
        }
        // Cuts a new bitmap on every call; the scaled whole image stays in bitmap.
        setImageBitmap(Bitmap.createBitmap(this.bitmap, part.left, part.top, part.width(), part.height()));
    }
}
