package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;

/**
 * Description of a scroll element: a sublayout shown with a menu over it.
 */
public class LEScrollDescription extends LESubLayoutDescription {

	/**
	 * It adds no fields of its own and has everything from LESubLayoutDescription.
	 */
	private static final long serialVersionUID = 1L;
}
