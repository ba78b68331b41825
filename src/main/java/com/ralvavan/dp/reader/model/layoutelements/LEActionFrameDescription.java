package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Description of an action frame: a frame whose tap runs its Click actions.
 */
public class LEActionFrameDescription extends LEFrameDescription {

	/**
	 * Adds no fields; only its type sets it apart from a plain frame.
	 */
	private static final long serialVersionUID = 1L;
}
