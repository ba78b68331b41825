package com.ralvavan.dp.reader.model;

/**
 * The size that a preview is scaled to: a height or a width in pixels, the other side following
 * the image's ratio; smaller images are enlarged only when scaleUp is set.
 */
public class PreviewConstraint
{
	public static final int PREVIEW_CONSTRAINT_HEIGHT = 0;
	public static final int PREVIEW_CONSTRAINT_WIDTH = 1;

	private final int _type;
	private final int _value;
	private final boolean _scaleUp;

	public PreviewConstraint(int type, int value, boolean scaleUp)
	{
		_type = type;
		_value = value;
		_scaleUp = scaleUp;
	}

	/**
	 * The scale that brings an image of the given size to this constraint.
	 */
	public float getScale(int width, int height)
	{
		int side = (_type == PREVIEW_CONSTRAINT_HEIGHT) ? height : width;
		// A zero side would divide by zero, so the image is left at scale 1.
		if (side <= 0)
			return 1f;
		// Example: a height of 200 gives 0.5 on a 400-high image. On a 100-high image it gives 2
		// with scaleUp, and 1 without.
		float scale = (float) _value / side;
		return (scale > 1f && !_scaleUp) ? 1f : scale;
	}
}
