package com.ralvavan.dp.reader.glasspane;

/**
 * Callback for toggling or setting toc panel visibility.
 */
public interface OnTocRequest
{
	void toggleToc();

	/**
	 * Sets the visibility outright, whatever the current state, unlike toggleToc.
	 */
	void setTocVisibility(boolean visible, boolean animated);

}
