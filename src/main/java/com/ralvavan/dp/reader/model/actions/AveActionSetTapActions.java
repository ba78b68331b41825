/*
 * Holds the actions to give a target element for its taps and how many taps run them. The
 * constructor passes the type constant to the base.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the target element the actions its taps run, and how many taps run them.
 */
public class AveActionSetTapActions extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Starts as an empty list, but setTapActions stores the given list itself without copying it.
	 * Later changes to that list show here, and passing null makes getTapActions return null.
	 */
	private List<AveActionDescription>	_tapActions = new ArrayList<AveActionDescription>();
	private int	_numberOfExecutions;

	public AveActionSetTapActions()
	{
		super(SPECIAL_ACTION_SET_TAP_ACTIONS);
	}

	public List<AveActionDescription> getTapActions()
	{
		return _tapActions;
	}

	public void setTapActions(List<AveActionDescription> tapActions)
	{
		_tapActions = tapActions;
	}

	public int getNumberOfExecutions()
	{
		return _numberOfExecutions;
	}

	public void setNumberOfExecutions(int numberOfExecutions)
	{
		_numberOfExecutions = numberOfExecutions;
	}
}
