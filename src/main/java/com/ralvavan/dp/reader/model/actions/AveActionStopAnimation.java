package com.ralvavan.dp.reader.model.actions;

/**
 * Stops the animation of the target elements.
 */
public class AveActionStopAnimation extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Only carries its type id.
	 */
	public AveActionStopAnimation()
	{
		super(ACTION_TYPE_STOPANIMATION);
	}
}
