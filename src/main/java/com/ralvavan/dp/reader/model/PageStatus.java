package com.ralvavan.dp.reader.model;

/**
 * Status of a page: whether its resources are on disk (with the download progress, 0 to 100) and
 * how many of its layout elements are loaded.
 */
public class PageStatus extends Status
{
	private static final long serialVersionUID = 1L;

	public enum Properties
	{
		RESOURCESPROGRESS, RESOURCESAVAILABLE, NBLELOADED
	}

	private int _nbLELoaded;

	/**
	 * A parsed document is on disk: its pages' resources are always available.
	 */
	public boolean isResourcesAvailable()
	{
		// These values are constant, so no RESOURCESAVAILABLE or RESOURCESPROGRESS change is ever
		// fired from here.
		return true;
	}

	public int getResourcesProgress()
	{
		return 100;
	}

	/**
	 * Tells the listeners of NBLELOADED how many of the page's elements are loaded.
	 */
	public void setNbLELoaded(int nbLELoaded)
	{
		int old = _nbLELoaded;
		_nbLELoaded = nbLELoaded;
		// The property name is the constant's name, "NBLELOADED".
		firePropertyChange(Properties.NBLELOADED.toString(), old, nbLELoaded);
	}
}
