package com.ralvavan.dp.reader.model.actions;

/**
 * Moves the target media to a position (milliseconds), then plays or pauses it.
 */
public class AveActionMediaGoTo extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Milliseconds from the start of the media. An int holds about 24 days.
	 */
	private int	_targetPosition;
	/**
	 * True plays after moving, false pauses there.
	 */
	private boolean	_playing;
	/**
	 * Whether a full-screen-only video may open full screen for it.
	 */
	private boolean	_allowedFullScreen;

	public AveActionMediaGoTo()
	{
		super(SPECIAL_ACTION_TYPE_MEDIA_GOTO);
	}

	public int getTargetPosition()
	{
		return _targetPosition;
	}

	public void setTargetPosition(int targetPosition)
	{
		_targetPosition = targetPosition;
	}

	public boolean isPlaying()
	{
		return _playing;
	}

	public void setPlaying(boolean playing)
	{
		_playing = playing;
	}

	public boolean isAllowedFullScreen()
	{
		return _allowedFullScreen;
	}

	public void setAllowedFullScreen(boolean allowedFullScreen)
	{
		_allowedFullScreen = allowedFullScreen;
	}
}
