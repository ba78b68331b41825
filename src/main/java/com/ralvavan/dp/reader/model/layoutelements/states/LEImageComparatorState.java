/*
 * Stores the three positions an image comparator restores, with plain accessors and no range
 * checks.
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

/**
 * State of an image comparator: the cursor position and the images chosen in both galleries (-1
 * for none).
 */
public class LEImageComparatorState extends LayoutElementState
{
	private static final long serialVersionUID = 1L;

	/**
	 * 0 when never set.
	 */
	private int _cursorPosition;
	/**
	 * Both gallery positions start at -1, so an unset gallery can be told apart from position 0.
	 */
	private int _beforeGalleryPosition = -1;
	private int _afterGalleryPosition = -1;

	public int getCursorPosition()
	{
		return _cursorPosition;
	}

	public void setCursorPosition(int cursorPosition)
	{
		_cursorPosition = cursorPosition;
	}

	public int getBeforeGalleryPosition()
	{
		return _beforeGalleryPosition;
	}

	public void setBeforeGalleryPosition(int beforeGalleryPosition)
	{
		_beforeGalleryPosition = beforeGalleryPosition;
	}

	public int getAfterGalleryPosition()
	{
		return _afterGalleryPosition;
	}

	public void setAfterGalleryPosition(int afterGalleryPosition)
	{
		_afterGalleryPosition = afterGalleryPosition;
	}
}
