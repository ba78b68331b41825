package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

import java.io.Serializable;

/**
 * A layout of the document for one screen orientation: each article has its pages in each layout.
 */
public class LayoutDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Page.findRefLayoutByOrientation matches layouts on these values.
	 */
	public static final int LAYOUT_ORIENTATION_VERTICAL = 0;
	public static final int LAYOUT_ORIENTATION_HORIZONTAL = 1;

	private String _id;
	private int _orientation = LAYOUT_ORIENTATION_VERTICAL;
	/**
	 * Not serialized: a deserialized layout has no browse bar.
	 */
	private transient BrowseBarDescription _browseBar;

	/**
	 * Compared by identity, so Article's map finds pages only with this same instance.
	 */
	public LayoutDescription(String id, int orientation)
	{
		_id = id;
		_orientation = orientation;
	}

	public String getID()
	{
		return _id;
	}

	public int getOrientation()
	{
		return _orientation;
	}

	/** Null when the layout has no browse bar. */
	public BrowseBarDescription getBrowseBar()
	{
		return _browseBar;
	}

	public void setBrowseBar(BrowseBarDescription browseBar)
	{
		_browseBar = browseBar;
	}
}
