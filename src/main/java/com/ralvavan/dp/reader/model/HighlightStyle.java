package com.ralvavan.dp.reader.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How a highlight is drawn: fill colour and alpha (0 to 1), an optional border colour with its
 * thickness in pixels, and a padding in pixels around the highlighted area.
 */
public class HighlightStyle implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults: yellow fill at 0.4 alpha, no border, a thickness of 2 and no padding.
	 */
	private int _color = Color.YELLOW;
	private float _alpha = 0.4f;
	/**
	 * Boxed so that null can mean no border, unlike the plain int fill colour.
	 */
	private Integer _borderColor;
	private int _thickness = 2;
	private float _padding;

	public int getColor()
	{
		return _color;
	}

	public void setColor(int color)
	{
		_color = color;
	}

	public float getAlpha()
	{
		return _alpha;
	}

	public void setAlpha(float alpha)
	{
		_alpha = alpha;
	}

	/** Null when no border is drawn. */
	public Integer getBorderColor()
	{
		return _borderColor;
	}

	public void setBorderColor(Integer borderColor)
	{
		_borderColor = borderColor;
	}

	public int getThickness()
	{
		return _thickness;
	}

	public void setThickness(int thickness)
	{
		_thickness = thickness;
	}

	public float getPadding()
	{
		return _padding;
	}

	public void setPadding(float padding)
	{
		_padding = padding;
	}
}
