package com.ralvavan.dp.reader.model.actions;

/**
 * Shows, hides or toggles the target elements, with a fade, and keeps a group's state when persistent.
 */
public class AveActionHideElement extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 0 shows, 1 hides, any other value toggles.
	 */
	private int	_hidden;
	/**
	 * When true, the group's shown or hidden state is kept.
	 */
	private boolean	_persistent;
	/**
	 * Milliseconds; 0 for the default animation.
	 */
	private float	_fadeDuration;

	public AveActionHideElement()
	{
		super(ACTION_TYPE_HIDEELEMENT);
	}

	public int getHidden()
	{
		return _hidden;
	}

	public void setHidden(int hidden)
	{
		_hidden = hidden;
	}

	public boolean isPersistent()
	{
		return _persistent;
	}

	public void setPersistent(boolean persistent)
	{
		_persistent = persistent;
	}

	public float getFadeDuration()
	{
		return _fadeDuration;
	}

	public void setFadeDuration(float fadeDuration)
	{
		_fadeDuration = fadeDuration;
	}
}
