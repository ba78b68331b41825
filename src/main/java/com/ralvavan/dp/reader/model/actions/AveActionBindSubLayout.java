package com.ralvavan.dp.reader.model.actions;

/**
 * Binds the target sublayout to another one (by id), so that they scroll together.
 */
public class AveActionBindSubLayout extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Id of the other sublayout; the target itself comes from the base description.
	 */
	private String	_targetToBindTo;

	public AveActionBindSubLayout()
	{
		super(SPECIAL_ACTION_BIND_SUBLAYOUT);
	}

	public String getTargetToBindTo()
	{
		return _targetToBindTo;
	}

	public void setTargetToBindTo(String targetToBindTo)
	{
		_targetToBindTo = targetToBindTo;
	}
}
