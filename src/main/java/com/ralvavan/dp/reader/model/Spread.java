package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown side by side on one screen; the spread is as wide as its pages together and as
 * high as the highest.
 */
public class Spread extends Page
{
	private static final long serialVersionUID = 1L;

	/**
	 * The live list: pages are added through getPages, and the size, offsets and thumbnails always
	 * follow it.
	 */
	private List<Page> _pages = new ArrayList<Page>();

	public Spread(String id)
	{
		super(id);
	}

	public List<Page> getPages()
	{
		return _pages;
	}

	/**
	 * Widths add up and the highest height wins: pages of 600x800 and 500x900 give a spread of
	 * 1100x900.
	 */
	@Override
	public Constants.Size getSize()
	{
		Constants.Size size = new Constants.Size();
		for (Page page : _pages)
		{
			size.width += page.getSize().width;
			size.height = Math.max(size.height, page.getSize().height);
		}
		return size;
	}

	/**
	 * Left edge of the page at the given index, in pixels from the left of the spread.
	 */
	public double getXPositionForPage(int indexInSpread)
	{
		double x = 0;
		for (int i = 0; i < indexInSpread && i < _pages.size(); i++)
		{
			x += _pages.get(i).getSize().width;
		}
		return x;
	}

	/**
	 * The thumbnails of the pages, separated by SpreadHelper.PATH_SEPARATOR.
	 */
	@Override
	public String getThumbnailFilePath()
	{
		StringBuilder paths = new StringBuilder();
		for (Page page : _pages)
		{
			// Pages without a thumbnail are skipped, so no empty part sits between separators.
			if (page.getThumbnailFilePath() == null)
				continue;
			if (paths.length() > 0)
				paths.append(SpreadHelper.PATH_SEPARATOR);
			paths.append(page.getThumbnailFilePath());
		}
		// Falls back to the spread's own thumbnail when no page has one.
		return (paths.length() > 0) ? paths.toString() : super.getThumbnailFilePath();
	}
}
