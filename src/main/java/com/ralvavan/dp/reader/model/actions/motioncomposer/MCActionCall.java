package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * A motion composer change that runs the composition list with the given id.
 */
public class MCActionCall extends MotionComposerAction
{
	private String	_listIdToExecute;

	public MCActionCall()
	{
		// Fixes the type to a call (0), so this action is handled by its type like any other.
		setTypeAction(TYPE_CALL);
	}

	public String getListIdToExecute()
	{
		return _listIdToExecute;
	}

	public void setListIdToExecute(String listIdToExecute)
	{
		_listIdToExecute = listIdToExecute;
	}
}
