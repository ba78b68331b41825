/*
 * Callbacks that toggle annotations or set their visibility, optionally animated.
 */
package com.ralvavan.dp.reader.glasspane;

public interface OnAnnotationRequest
{
	void toggleAnnotation();

	void setAnnotationVisibility(boolean visible, boolean animated);

}
