/*
 * Sublayout state that nests its children's states in a map keyed by id, so a child that is itself
 * a sublayout can hold further states.
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

import com.ralvavan.dp.reader.model.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * State of a sublayout: its content index, its scroll origin and its children's states by id.
 */
public class LESubLayoutState extends LayoutElementState
{
	private static final long serialVersionUID = 1L;

	private int _contentIndex;
	/**
	 * Never null: the field starts with a new origin and setScroll always builds a new one.
	 */
	private Constants.Origin _scroll = new Constants.Origin();
	private Map<String, LayoutElementState> _childrenStates = new HashMap<String, LayoutElementState>();

	public int getContentIndex()
	{
		return _contentIndex;
	}

	public void setContentIndex(int contentIndex)
	{
		_contentIndex = contentIndex;
	}

	public Constants.Origin getScroll()
	{
		return _scroll;
	}

	public void setScroll(Constants.Origin scroll)
	{
		// x and y are copied into a fresh origin, so later changes to the caller's object do not
		// move the saved scroll. A null argument throws.
		_scroll = new Constants.Origin();
		_scroll.x = scroll.x;
		_scroll.y = scroll.y;
	}

	public void addChildState(String id, LayoutElementState state)
	{
		// A second state for the same id replaces the first. getChildrenStates returns this live
		// map.
		_childrenStates.put(id, state);
	}

	public Map<String, LayoutElementState> getChildrenStates()
	{
		return _childrenStates;
	}
}
