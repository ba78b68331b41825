package com.ralvavan.dp.reader.model.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes a photo for the target element. The engine adds the element's width to height ratio for
 * each orientation (Configuration.ORIENTATION_*) so the photo is cropped to fit.
 */
public class AveActionPhotoCapture extends AveActionDescription
{
	private static final long		serialVersionUID	= 1L;

	/**
	 * One ratio per orientation key; adding the same orientation again replaces the ratio.
	 */
	private Map<Integer, Float>	_orientationRatios	= new HashMap<Integer, Float>();

	public AveActionPhotoCapture()
	{
		super(ACTION_TYPE_CAPTURE);
	}

	/**
	 * Ratio is width over height, e.g. an element of 400x300 gives 1.333.
	 */
	public void addOrientationRatio(int orientation, float ratio)
	{
		_orientationRatios.put(orientation, ratio);
	}

	/**
	 * 0 when no ratio was added for the orientation.
	 */
	public float getOrientationRatio(int orientation)
	{
		Float ratio = _orientationRatios.get(orientation);
		// Callers must treat 0 as "no ratio", since a real ratio is never 0.
		return ratio != null ? ratio : 0;
	}
}
