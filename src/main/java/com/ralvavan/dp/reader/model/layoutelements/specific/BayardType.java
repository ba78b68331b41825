package com.ralvavan.dp.reader.model.layoutelements.specific;

/**
 * The look of the specific elements (definition, menu, scroll): the default one, or the JL one.
 */
public enum BayardType {
	/**
	 * DEFAULT is the look the definition and menu descriptions start with.
	 */
	DEFAULT, JL
}
