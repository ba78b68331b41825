package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page (one screen) of an article in one layout: its size in pixels, its background elements
 * (drawn under) and layout elements, its reading motions and its place in the document.
 */
public class Page implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _id;
	private String _pageIndex;
	private String _name;
	private Constants.Size _size = new Constants.Size();
	private int _articleIndex;
	private int _indexInArticle;
	private int _indexInSpread;
	private int _globalIndex;
	private String _thumbnailFilePath;
	private String _previewFilePath;
	private List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();
	private List<LayoutElementDescription> _backgroundElements = new ArrayList<LayoutElementDescription>();
	private List<ReadingMotion> _readingMotions = new ArrayList<ReadingMotion>();
	private PageStatus _status = new PageStatus();
	/**
	 * Not serialized: after deserialization these are null, and findRefLayoutByOrientation returns
	 * null until they are set again.
	 */
	private transient List<LayoutDescription> _documentLayouts;
	private transient ReaderSettings _readerSettings;

	public Page(String id)
	{
		_id = id;
	}

	/**
	 * The page's id, unique in the document.
	 */
	public String getIndex()
	{
		// Returns the id string, not a number.
		return _id;
	}

	/**
	 * The index shared by the same page in all layouts (its id when none was given).
	 */
	public String getPageIndex()
	{
		// A page without a page index is matched across layouts by its id.
		return (_pageIndex != null) ? _pageIndex : _id;
	}

	public void setPageIndex(String pageIndex)
	{
		_pageIndex = pageIndex;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public Constants.Size getSize()
	{
		return _size;
	}

	public void setSize(Constants.Size size)
	{
		_size = size;
	}

	public int getArticleIndex()
	{
		return _articleIndex;
	}

	public int getIndexInArticle()
	{
		return _indexInArticle;
	}

	/**
	 * Index of the page in its spread, 0 for a page that is not in a spread.
	 */
	public int getIndexInSpread()
	{
		return _indexInSpread;
	}

	/**
	 * Index (from 0) of the page among all the pages of its layout, in reading order.
	 */
	public int getGlobalIndex()
	{
		return _globalIndex;
	}

	/**
	 * Sets the page's place in its layout (called when the document is built).
	 */
	void setPosition(int articleIndex, int indexInArticle, int indexInSpread, int globalIndex)
	{
		// These are set only through this package-private method, and until then all four are 0.
		_articleIndex = articleIndex;
		_indexInArticle = indexInArticle;
		_indexInSpread = indexInSpread;
		_globalIndex = globalIndex;
	}

	public String getThumbnailFilePath()
	{
		return _thumbnailFilePath;
	}

	public void setThumbnailFilePath(String thumbnailFilePath)
	{
		_thumbnailFilePath = thumbnailFilePath;
	}

	public String getPreviewFilePath()
	{
		return _previewFilePath;
	}

	public void setPreviewFilePath(String previewFilePath)
	{
		_previewFilePath = previewFilePath;
	}

	public List<LayoutElementDescription> getLayoutElements()
	{
		return _layoutElements;
	}

	public List<LayoutElementDescription> getBackgroundElements()
	{
		return _backgroundElements;
	}

	public List<ReadingMotion> getReadingMotions()
	{
		return _readingMotions;
	}

	public PageStatus getStatus()
	{
		return _status;
	}

	public ReaderSettings getReaderSettings()
	{
		return _readerSettings;
	}

	public void setReaderSettings(ReaderSettings readerSettings)
	{
		_readerSettings = readerSettings;
	}

	void setDocumentLayouts(List<LayoutDescription> documentLayouts)
	{
		_documentLayouts = documentLayouts;
	}

	/**
	 * The document's layout for the given orientation (LayoutDescription.LAYOUT_ORIENTATION_*),
	 * null when it has none.
	 */
	public LayoutDescription findRefLayoutByOrientation(int orientation)
	{
		if (_documentLayouts != null)
		{
			for (LayoutDescription layout : _documentLayouts)
			{
				// The first layout with that orientation wins.
				if (layout.getOrientation() == orientation)
					return layout;
			}
		}
		return null;
	}

	/**
	 * Allows or forbids zooming this page; the page then gets reader settings of its own.
	 */
	public void autorizeScale(boolean autorize)
	{
		// Without settings this does nothing, and so does a value equal to the current one. Any
		// other change works on a copy, so the shared settings and their listeners are left
		// untouched.
		if (_readerSettings != null && _readerSettings.canZoom() != autorize)
		{
			// The copy has no listeners but still shares the link and search styles and the host's
			// data.
			_readerSettings = new ReaderSettings(_readerSettings);
			_readerSettings.setCanZoom(autorize);
		}
	}
}
