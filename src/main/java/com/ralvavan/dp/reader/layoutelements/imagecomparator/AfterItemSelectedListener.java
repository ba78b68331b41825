/*
 * Handles a choice in the after-images gallery. It swaps the comparator's main after bitmap for
 * the full image at that position, restarts the selectors' auto-hide timer and closes the preview
 * shortly after.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

final class AfterItemSelectedListener extends ComparatorSelectionListener {

	public AfterItemSelectedListener(LEImageComparator comparator, List<BitmapWrapper> wrappers, GalleryAbsSpinner gallery) {
		super(comparator, wrappers, gallery);
	}

	@Override
	public final void onItemValidated(int position) {
		final LEImageComparator comparator = this.comparator;
		// Out-of-range positions skip the swap but still reset the timers. The old bitmap is
		// unloaded before the new wrapper loads, and its result comes back through the
		// comparator's onValidBitmap.
		if(position >= 0 && position < comparator._layoutElementDescription.getAfterImages().size()) {
			if(comparator.afterBitmap.loaded()) {
				comparator.afterBitmap.unload();
			}
			comparator.afterBitmap = new BitmapWrapper(comparator.getContext(), comparator._layoutElementDescription.getAfterImages().get(position).getImage().getAbsoluteFilePath(), comparator);
			comparator.afterBitmap.load();
		}
		
		this.comparator.scheduleAutoAdvance();
		this.comparator.dismissPreviewDelayed();
	}
	
}
