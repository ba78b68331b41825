package com.ralvavan.dp.reader.model.actions;

/**
 * Changes the content index of the target elements (an images collection, a sublayout): to an
 * index, or one step back or forward.
 */
public class AveActionChangeContentIndex extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	public enum Direction
	{
		NONE,
		PREVIOUS,
		NEXT
	}

	/**
	 * Read when the direction is NONE; PREVIOUS and NEXT step from the current index instead.
	 */
	private int			_index;
	/**
	 * NONE by default, so a bare action goes to index 0.
	 */
	private Direction	_direction	= Direction.NONE;

	public AveActionChangeContentIndex()
	{
		super(ACTION_TYPE_CHANGECONTENTINDEX);
	}

	public int getIndex()
	{
		return _index;
	}

	public void setIndex(int index)
	{
		_index = index;
	}

	public Direction getDirection()
	{
		return _direction;
	}

	public void setDirection(Direction direction)
	{
		_direction = direction;
	}
}
