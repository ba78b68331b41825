/*
 * Table-of-contents panel for the browse bar. It navigates with changeDisplayState set to true,
 * ignores null locations and takes its colours from a menu bar description.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.ColorUtils;

public class TocBarOld extends TocView {

	// ADAPTER
	protected TocBar.TocContentAdapter contentAdapter;

	// CONSTRUCTOR

	public TocBarOld(Context context, AVEDocument doc, final BrowseBar.BrowseBarListener listener) {
		super(context, new TocBar.TocBarImplementation() {
			@Override
			public final void goToLocation(ReaderLocation loc) {
				if (loc != null) {
					listener.goToLocation(loc, true);
				}
			}
		});
		// _listView already exists because the TocView constructor builds it; the adapter receives
		// the root TOC entry's children, so the root itself is not listed.
		_listView.setTreeAdapter(contentAdapter = new TocBar.TocContentAdapter(context, this, doc.getTocContent().getChildren()));
	}

	/**
	 * Update background/text color
	 */
	public void setBackgroundFromDescription(MenuBarDescription description) {
		// update color
		_itemBackground = (description.isTranslucent() ? 0xc0000000 : 0xff000000) | (description.getColor() & 0xffffff);
		// _itemBackground keeps the description colour's RGB with alpha 0xc0 when translucent and
		// 0xff otherwise; for example, translucent 0x123456 gives 0xc0123456, and the active shade
		// is that colour darkened by a factor of 0.75.
		_activeBackground = ColorUtils.scaleLuminosity(_itemBackground, 0.75f);
		for (MenuBarItemDescription item : description.getItems()) {
			// Only TOC items set the text colour; if several match, the last one wins.
			if (item.getType() == MenuBarItemDescription.TYPE_TOC) {
				_itemTextColor = item.getTextColor();
				_activeTextColor = ColorUtils.scaleLuminosity(_itemTextColor, 0.75f);
			}
		}
		// Repaints the list background only; rows built earlier keep the pressed-state drawable
		// they captured, while text colours take effect on their next reuse.
		initColors();
	}
}
