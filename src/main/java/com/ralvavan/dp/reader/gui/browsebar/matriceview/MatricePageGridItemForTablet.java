package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

/**
 * Item's layout for the article products for tablet
 * 
 *
 */
public class MatricePageGridItemForTablet extends MatricePageGridItem {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public MatricePageGridItemForTablet(Context context) {
		super(context);
		// Larger caption text for the wider tablet grid items.
		captionView.setTextSize(16);
	}

}
