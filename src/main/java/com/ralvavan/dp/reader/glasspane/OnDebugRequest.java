package com.ralvavan.dp.reader.glasspane;

/**
 * Callback for toggling or setting debug panel visibility.
 */
public interface OnDebugRequest
{
	void toggleDebug();

	/**
	 * Sets the visibility outright, whatever the current state, unlike toggleDebug.
	 */
	void setDebugVisibility(boolean visible, boolean animated);

}
