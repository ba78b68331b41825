package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to the reflowed text; not implemented by the engine.
 */
public class AveActionGoToReflow extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Only carries its type id.
	 */
	public AveActionGoToReflow()
	{
		super(ACTION_TYPE_GOTOREFLOW);
	}
}
