package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a scene; the engine runs nothing for it but its observers.
 */
public class AveActionGoToScene extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Carries no data but its type id.
	 */
	public AveActionGoToScene()
	{
		super(SPECIAL_ACTION_TYPE_GOTOSCENE);
	}
}
