package com.ralvavan.utils.widgets.galleryview;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Item animation of a GalleryAbsSpinner: the item in the centre is shown at full size and the
 * others shrink with their distance from it.
 */
public class ZoomCenterGalleryAnimation
{
    /** Scale of an item one item-width or more away from the centre. */
    private static final float SIDE_SCALE = 0.7f;

    /**
     * Sets the transformation of a child.
     *
     * @param offset
     *            distance of the child's centre from the gallery's centre, in child widths
     */
    public void transform(View child, Transformation transformation, float offset)
    {
        // Clamped, so an item beyond one width away stays at SIDE_SCALE.
        float distance = Math.min(1f, Math.abs(offset));
        // An offset of 0.5 gives 1 - 0.3 * 0.5 = 0.85.
        float scale = 1f - (1f - SIDE_SCALE) * distance;
        // Scaled about the child's centre, so it shrinks in place.
        transformation.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        transformation.setTransformationType(Transformation.TYPE_BOTH);
    }
}
