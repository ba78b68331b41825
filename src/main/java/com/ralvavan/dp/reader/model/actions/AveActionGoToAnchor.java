/*
 * Carries the anchor name of a go-to-anchor action. The constructor passes its type constant to
 * the base, and the name stays null until set.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a named anchor of the document.
 */
public class AveActionGoToAnchor extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private String	_anchorName;

	public AveActionGoToAnchor()
	{
		super(ACTION_TYPE_GOTOANCHOR);
	}

	public String getAnchorName()
	{
		return _anchorName;
	}

	public void setAnchorName(String anchorName)
	{
		_anchorName = anchorName;
	}
}
