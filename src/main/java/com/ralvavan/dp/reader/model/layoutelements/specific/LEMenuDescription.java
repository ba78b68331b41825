package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a menu element (home and collection buttons) of a given look.
 */
public class LEMenuDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * A new menu starts with the DEFAULT look.
	 */
	private BayardType _type = BayardType.DEFAULT;

	public LEMenuDescription() {
		super();
	}

	public BayardType getType() {
		return _type;
	}

	public void setType(BayardType type) {
		_type = type;
	}
}
