package com.ralvavan.dp.reader.model;

/**
 * Status of a whole document: whether all its resources are on disk, with the download progress
 * (0 to 100).
 */
public class AVEDocumentStatus extends Status
{
	private static final long serialVersionUID = 1L;

	public enum Properties
	{
		RESOURCESPROGRESS, RESOURCESAVAILABLE
	}

	/**
	 * A parsed document is on disk: its resources are always available.
	 */
	public boolean isResourcesAvailable()
	{
		// Progress is not consulted: availability never depends on it.
		return true;
	}
}
