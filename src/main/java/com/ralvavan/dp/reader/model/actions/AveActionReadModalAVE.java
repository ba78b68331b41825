/*
 * Holds the document to open in a modal reader and an optional place to open it at, given as a
 * location type and a location string. The constructor passes the type constant to the base, and
 * all three fields start null.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Opens another document of the folder as a modal reader, optionally at a location.
 */
public class AveActionReadModalAVE extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private FileSource	_fileSource;
	/**
	 * A plain string paired with _readerLocation below; both stay null when no location is given.
	 */
	private String	_readerLocationType;
	private String	_readerLocation;

	public AveActionReadModalAVE()
	{
		super(ACTION_TYPE_READMODALAVE);
	}

	public FileSource getFileSource()
	{
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource)
	{
		_fileSource = fileSource;
	}

	public String getReaderLocationType()
	{
		return _readerLocationType;
	}

	public void setReaderLocationType(String readerLocationType)
	{
		_readerLocationType = readerLocationType;
	}

	public String getReaderLocation()
	{
		return _readerLocation;
	}

	public void setReaderLocation(String readerLocation)
	{
		_readerLocation = readerLocation;
	}
}
