package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * What a layout element saves to be rebuilt as it was (in a full-screen view, after a reload);
 * the elements with a state of their own subclass it.
 */
public class LayoutElementState implements Serializable
{
	/**
	 * The fixed id keeps saved states readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
}
