package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * A step of guided reading on a page: the area (relative to the page, 0 to 1) shown in turn.
 */
public class ReadingMotion implements Serializable
{
	/**
	 * Frame is kept as given and returned as is, so changes made through either side show in the
	 * step.
	 */
	private static final long serialVersionUID = 1L;

	private final Constants.Rect _frame;

	public ReadingMotion(Constants.Rect frame)
	{
		_frame = frame;
	}

	public Constants.Rect getFrame()
	{
		return _frame;
	}
}
