package com.ralvavan.dp.reader.model.actions;

/**
 * Starts the animation of the target elements.
 */
public class AveActionStartAnimation extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	public AveActionStartAnimation()
	{
		super(ACTION_TYPE_STARTANIMATION);
	}
}
