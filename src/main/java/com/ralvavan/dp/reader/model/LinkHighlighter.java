package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * How links (toggle buttons) of a page are pointed out: a highlight or an underline with its
 * style, shown for a number of seconds or kept.
 */
public class LinkHighlighter implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum HighlightType
	{
		HIGHLIGHT, UNDERLINE
	}

	/**
	 * Highlight unless set otherwise.
	 */
	private HighlightType _type = HighlightType.HIGHLIGHT;
	/**
	 * One style per type. get returns null for a type that was never put.
	 */
	private Map<HighlightType, HighlightStyle> _styles = new EnumMap<HighlightType, HighlightStyle>(HighlightType.class);
	private boolean _persistence;
	/**
	 * Two seconds unless set.
	 */
	private int _displayDuration = 2;

	public HighlightType getType()
	{
		return _type;
	}

	public void setType(HighlightType type)
	{
		_type = type;
	}

	public HighlightStyle get(HighlightType type)
	{
		return _styles.get(type);
	}

	public void put(HighlightType type, HighlightStyle style)
	{
		_styles.put(type, style);
	}

	public boolean isPersistence()
	{
		return _persistence;
	}

	public void setPersistence(boolean persistence)
	{
		_persistence = persistence;
	}

	/** In seconds. */
	public int getDisplayDuration()
	{
		return _displayDuration;
	}

	public void setDisplayDuration(int displayDuration)
	{
		_displayDuration = displayDuration;
	}
}
