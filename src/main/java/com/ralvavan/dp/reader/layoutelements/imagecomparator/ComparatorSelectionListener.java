/*
 * Base listener for the comparator's galleries. Once a gallery has reported a position above 0,
 * each change of position cancels the comparator's auto advance and may post a preview for the new
 * position. Subclasses supply what happens on a validated selection.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

public abstract class ComparatorSelectionListener implements GalleryAbsSpinner.OnItemSelectedChangeListener {
    protected LEImageComparator comparator;
    protected boolean initialized = false;
    protected int lastPosition = 0;
    protected List<BitmapWrapper> bitmaps;
    protected GalleryAbsSpinner spinner;

    public ComparatorSelectionListener(LEImageComparator comparator, List<BitmapWrapper> bitmaps, GalleryAbsSpinner spinner) {
        this.comparator = comparator;
        this.bitmaps = bitmaps;
        this.spinner = spinner;
    }

    @Override // com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener
    public void onItemSelectedChange(int position) {
        // Reports of position 0 are ignored until a higher position has been seen; after that,
        // moving back to 0 counts as a change.
        if (position > 0 && !this.initialized) {
            this.initialized = true;
        }
        if (this.initialized) {
            if (position != this.lastPosition) {
                LEImageComparator comparator = this.comparator;
                List<BitmapWrapper> bitmaps = this.bitmaps;
                GalleryAbsSpinner spinner = this.spinner;
                // Needs an exact LayoutContainer parent (getClass, not instanceof) and a position
                // within 1..size-1. The preview runs later on the comparator's handler, not inside
                // this callback.
                if (comparator.autoSelectEnabled && comparator.getParent().getClass().equals(LayoutContainer.class) && position > 0 && position < bitmaps.size()) {
                    comparator._handler.post(new PreviewRunnable(comparator, position, bitmaps, spinner));
                }
                this.comparator.cancelAutoAdvance();
                this.lastPosition = position;
            }
        }
    }

    @Override // com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener
    public void onItemSelectedChangeInLayout(int position) {
    }
}
