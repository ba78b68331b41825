/*
 * Fills the comparator's preview popup for one gallery item and shows it at the anchor view. The
 * counter is 1-based, so position 2 of 5 reads "3 / 5". The bitmap is set only if loaded;
 * otherwise the previous image stays.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.view.View;

import com.ralvavan.utils.media.BitmapWrapper;

import java.util.List;

final class PreviewRunnable implements Runnable {
	final LEImageComparator comparator;
	final int position;
	final List wrappers;
	final View anchor;
	
	PreviewRunnable(LEImageComparator comparator, int position, List wrappers, View anchor) {
		this.comparator = comparator;
		this.position = position;
		this.wrappers = wrappers;
		this.anchor = anchor;
	}
	
	@Override
	public final void run() {
		comparator.previewCounter.setText(String.valueOf(position + 1) + " / " + wrappers.size());
		if(((BitmapWrapper) wrappers.get(position)).loaded()) {
			comparator.previewImage.setImageBitmap(((BitmapWrapper) wrappers.get(position)).get());
		}
		comparator.previewPopup.show(anchor);
	}
}
