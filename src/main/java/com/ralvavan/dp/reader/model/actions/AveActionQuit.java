/*
 * Holds whether a quit action ends every reader. The flag is false until setExitAll(true), so by
 * default only the current reader quits.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Quits the current reader, or all readers.
 */
public class AveActionQuit extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private boolean	_exitAll;

	public AveActionQuit()
	{
		super(ACTION_TYPE_QUIT);
	}

	public boolean shouldExitAll()
	{
		return _exitAll;
	}

	public void setExitAll(boolean exitAll)
	{
		_exitAll = exitAll;
	}
}
