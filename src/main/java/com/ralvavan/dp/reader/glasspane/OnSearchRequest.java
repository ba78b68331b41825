package com.ralvavan.dp.reader.glasspane;

/**
 * Callback for toggling or setting search panel visibility.
 */
public interface OnSearchRequest
{
	void toggleSearch();

	/**
	 * Sets the visibility outright, whatever the current state, unlike toggleSearch.
	 */
	void setSearchVisibility(boolean visible, boolean animated);

}
