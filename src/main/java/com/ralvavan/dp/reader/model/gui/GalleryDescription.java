package com.ralvavan.dp.reader.model.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The document's image gallery: the absolute paths of its images, in order.
 */
public class GalleryDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Never null: created here with no setter, so callers fill the returned list in place.
	 */
	private List<String> _imagePaths = new ArrayList<String>();

	public List<String> getImagePaths()
	{
		return _imagePaths;
	}
}
