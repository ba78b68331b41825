package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

/**
 * What a generic action asks of a drawing element (read from its XML by DrawActionLoader): change
 * brush or colour, switch tool, go to another overlay, take a snapshot (with the alert shown), or
 * reset.
 */
public class DrawAction
{
	/**
	 * Each type reads only its own fields. Brush is for CHANGE_BRUSH, colour for CHANGE_COLOR,
	 * overlay index for CHOOSE_OVERLAY, and title and message for the SNAPSHOT alert.
	 */
	public enum Type
	{
		CHANGE_BRUSH,
		CHANGE_COLOR,
		ERASER,
		FILL,
		NEXT,
		PREVIOUS,
		SNAPSHOT,
		RESET,
		RESET_ALL,
		CHOOSE_OVERLAY
	}

	private Type					_type;
	private String					_title;
	private String					_message;
	/**
	 * Overlay to go to for CHOOSE_OVERLAY; 0 by default.
	 */
	private int						_overlayIndex;
	/**
	 * Colour value for CHANGE_COLOR; 0 until set.
	 */
	private int						_color;
	/**
	 * Null until set; only CHANGE_BRUSH needs it.
	 */
	private LEDrawDescription.Brush	_brush;

	public Type getType()
	{
		return _type;
	}

	public void setType(Type type)
	{
		_type = type;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	public int getOverlayIndex()
	{
		return _overlayIndex;
	}

	public void setOverlayIndex(int overlayIndex)
	{
		_overlayIndex = overlayIndex;
	}

	public int getColor()
	{
		return _color;
	}

	public void setColor(int color)
	{
		_color = color;
	}

	public LEDrawDescription.Brush getBrush()
	{
		return _brush;
	}

	public void setBrush(LEDrawDescription.Brush brush)
	{
		_brush = brush;
	}
}
