package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of an animated slider; it needs nothing beyond the base description.
 */
public class LEAnimatedSliderDescription extends LayoutElementDescription {

	/**
	 * Serialization id fixed at 1, so descriptions saved earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
}
