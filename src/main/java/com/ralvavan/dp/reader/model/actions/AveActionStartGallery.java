package com.ralvavan.dp.reader.model.actions;

/**
 * Opens the document's gallery at an image: mode 1 the full screen list, 2 the detail view, any other
 * the gallery.
 */
public class AveActionStartGallery extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 1 full screen list, 2 detail view, and 0 or any other value the gallery.
	 */
	private int	_mode;
	/**
	 * The image the gallery opens at.
	 */
	private int	_imageStarter;

	public AveActionStartGallery()
	{
		super(ACTION_TYPE_SHOWGALLERY);
	}

	public int getMode()
	{
		return _mode;
	}

	public void setMode(int mode)
	{
		_mode = mode;
	}

	public int getImageStarter()
	{
		return _imageStarter;
	}

	public void setImageStarter(int imageStarter)
	{
		_imageStarter = imageStarter;
	}
}
