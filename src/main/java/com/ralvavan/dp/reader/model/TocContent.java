package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the table of contents: title, subtitle, preview image (absolute path) and the
 * location a leaf goes to; the root is an entry with no title.
 */
public class TocContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _title;
	private String _subTitle;
	/**
	 * Null when the entry has no preview image.
	 */
	private String _preview;
	private ReaderLocation _location;
	/**
	 * The live list of entries under this one; children are added through getChildren.
	 */
	private List<TocContent> _children = new ArrayList<TocContent>();

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public String getSubTitle()
	{
		return _subTitle;
	}

	public void setSubTitle(String subTitle)
	{
		_subTitle = subTitle;
	}

	public String getPreview()
	{
		return _preview;
	}

	public void setPreview(String preview)
	{
		_preview = preview;
	}

	public ReaderLocation getLocation()
	{
		return _location;
	}

	public void setLocation(ReaderLocation location)
	{
		_location = location;
	}

	public List<TocContent> getChildren()
	{
		return _children;
	}
}
