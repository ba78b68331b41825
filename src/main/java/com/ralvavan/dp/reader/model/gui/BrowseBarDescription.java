package com.ralvavan.dp.reader.model.gui;

/**
 * The bar for browsing the pages of a layout: its position (0 bottom, 1 top), height and whether it
 * stays shown.
 */
public class BrowseBarDescription
{
	/**
	 * 0 is the bottom and 1 the top; bottom by default.
	 */
	private int _position = 0;
	/**
	 * 44 unless the document sets a height.
	 */
	private int _height = 44;
	/**
	 * False by default, so the bar is not kept shown.
	 */
	private boolean _alwaysVisible;

	public int getPosition()
	{
		return _position;
	}

	public void setPosition(int position)
	{
		_position = position;
	}

	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		_height = height;
	}

	public boolean isAlwaysVisible()
	{
		return _alwaysVisible;
	}

	public void setAlwaysVisible(boolean alwaysVisible)
	{
		_alwaysVisible = alwaysVisible;
	}
}
