package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the simple drawing screen with a palette of colours (the screen fills a default one when
 * empty), an optional overlay image drawn over, and an optional model image to copy.
 */
public class AveActionSimpleDraw extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * No setter: colours are added to the live list. Left empty, the screen's default palette is
	 * used.
	 */
	private List<Integer>		_colors				= new ArrayList<Integer>();
	/**
	 * Null means no overlay is drawn over the drawing.
	 */
	private FileSource			_overlay;
	/**
	 * Null means no model image is shown to copy.
	 */
	private FileSource			_model;

	public AveActionSimpleDraw()
	{
		super(ACTION_TYPE_SIMPLEDRAW);
	}

	public List<Integer> getColors()
	{
		return _colors;
	}

	public FileSource getOverlay()
	{
		return _overlay;
	}

	public void setOverlay(FileSource overlay)
	{
		_overlay = overlay;
	}

	public FileSource getModel()
	{
		return _model;
	}

	public void setModel(FileSource model)
	{
		_model = model;
	}
}
