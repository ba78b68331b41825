/*
 * Reacts to a confirmed pick in the before-image gallery by unloading the comparator's current
 * before bitmap, loading the chosen image in its place and then rescheduling the comparator's
 * timers.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

final class BeforeImageListener extends ComparatorSelectionListener {
    public BeforeImageListener(LEImageComparator comparator, List<BitmapWrapper> bitmaps, GalleryAbsSpinner spinner) {
        super(comparator, bitmaps, spinner);
    }

    @Override
    public final void onItemValidated(int position) {
        LEImageComparator comparator = this.comparator;
        // Out-of-range positions skip the swap but still reach the timer calls below; the old
        // bitmap is unloaded only if it had loaded.
        if (position >= 0 && position < comparator._layoutElementDescription.getBeforeImages().size()) {
            if (comparator.beforeBitmap.loaded()) {
                comparator.beforeBitmap.unload();
            }
            comparator.beforeBitmap = new BitmapWrapper(comparator.getContext(), comparator._layoutElementDescription.getBeforeImages().get(position).getImage().getAbsoluteFilePath(), comparator);
            comparator.beforeBitmap.load();
        }
        this.comparator.scheduleAutoAdvance();
        this.comparator.dismissPreviewDelayed();
    }
}
