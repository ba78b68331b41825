package com.ralvavan.dp.reader.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An article (section) of the document, with its pages in each layout.
 */
public class Article implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The pages of an article in one layout.
	 */
	public static class ArticleLayout implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private List<Page> _pages = new ArrayList<Page>();

		public List<Page> getPages()
		{
			return _pages;
		}
	}

	private String _id;
	private boolean _summary;
	/**
	 * Not serialized: after deserialization it stays null until setDocument is called again, and
	 * getPage and both counts dereference it.
	 */
	private transient AVEDocument _document;
	/**
	 * LayoutDescription keeps Object's equals, so pages are found only with the same layout
	 * instance. Insertion order is kept.
	 */
	private Map<LayoutDescription, ArticleLayout> _layouts = new LinkedHashMap<LayoutDescription, ArticleLayout>();

	public Article(String id)
	{
		_id = id;
	}

	public String getID()
	{
		return _id;
	}

	/** True for the article that the "go to summary" action opens. */
	public boolean isSummary()
	{
		return _summary;
	}

	public void setSummary(boolean summary)
	{
		_summary = summary;
	}

	void setDocument(AVEDocument document)
	{
		_document = document;
	}

	/**
	 * The article's pages in the given layout (an empty list when it has none there).
	 */
	public ArticleLayout getLayout(LayoutDescription layout)
	{
		ArticleLayout articleLayout = _layouts.get(layout);
		// A first lookup stores an empty layout, so even a read adds an entry to the map.
		if (articleLayout == null)
		{
			articleLayout = new ArticleLayout();
			_layouts.put(layout, articleLayout);
		}
		return articleLayout;
	}

	/**
	 * The page at the given index in the layout that suits the context, null when there is none.
	 */
	public Page getPage(Context context, int index)
	{
		List<Page> pages = getLayout(_document.getBestLayout(context)).getPages();
		// An index outside the list, a negative one included, gives null instead of throwing.
		return (index >= 0 && index < pages.size()) ? pages.get(index) : null;
	}

	/**
	 * Number of screens (a spread is one) in the document's first layout.
	 */
	public int getNbrTotalScreen()
	{
		return getDefaultPages().size();
	}

	/**
	 * Number of pages (each page of a spread counts) in the document's first layout.
	 */
	public int getNbrTotalPages()
	{
		int count = 0;
		for (Page page : getDefaultPages())
		{
			// A spread is one screen but adds each of its pages: a page and a two-page spread give
			// 2 screens and 3 pages.
			count += (page instanceof Spread) ? ((Spread) page).getPages().size() : 1;
		}
		return count;
	}

	private List<Page> getDefaultPages()
	{
		// A document without layouts gives a fresh empty list, and nothing is stored in the map.
		if (_document.getLayouts().isEmpty())
			return new ArrayList<Page>();
		return getLayout(_document.getLayouts().get(0)).getPages();
	}
}
