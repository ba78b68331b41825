package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Shows another image in the target image element; an empty file source clears it.
 */
public class AveActionSetImageFileSource extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * An empty file source clears the image, so null and empty are not the same request.
	 */
	private FileSource	_fileSource;

	public AveActionSetImageFileSource()
	{
		super(SPECIAL_ACTION_SET_IMAGE_FILESOURCE);
	}

	public FileSource getFileSource()
	{
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource)
	{
		_fileSource = fileSource;
	}
}
