package com.ralvavan.dp.reader.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file, folder or URL that an element shows: its path relative to the document folder and the
 * absolute path resolved against that folder (a URL is kept as is).
 */
public class FileSource implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor leaves both paths null with this type.
	 */
	private Constants.FileSourceType _type = Constants.FileSourceType.File;
	private String _relativePath;
	private String _absoluteFilePath;

	public FileSource()
	{
	}

	/**
	 * A source for the given path (a URL when it has a scheme, else a file of the document
	 * folder, or a folder when the path ends with '/').
	 */
	public FileSource(String documentPath, String path)
	{
		_relativePath = path;
		// Any "://" in the path makes it a URL, kept unresolved as its absolute path. The path
		// must not be null.
		if (path.contains("://"))
		{
			_type = Constants.FileSourceType.URL;
			_absoluteFilePath = path;
		}
		else
		{
			// Only a trailing '/' marks a folder. Nothing is looked up on disk.
			_type = path.endsWith("/") ? Constants.FileSourceType.Folder : Constants.FileSourceType.File;
			// An absolute path is kept as given, and a relative one is joined to the document
			// folder.
			_absoluteFilePath = new File(path).isAbsolute() ? path : new File(documentPath, path).getPath();
		}
	}

	public Constants.FileSourceType getType()
	{
		return _type;
	}

	public void setType(Constants.FileSourceType type)
	{
		_type = type;
	}

	public String getRelativePath()
	{
		return _relativePath;
	}

	public void setRelativePath(String relativePath)
	{
		_relativePath = relativePath;
	}

	public String getAbsoluteFilePath()
	{
		return _absoluteFilePath;
	}

	public void setAbsoluteFilePath(String absoluteFilePath)
	{
		_absoluteFilePath = absoluteFilePath;
	}
}
