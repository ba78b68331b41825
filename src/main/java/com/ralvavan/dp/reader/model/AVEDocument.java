package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.gui.GalleryDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A document as its documentInfo.xml describes it: its layouts, articles with their pages in each
 * layout, anchors, scenes, bars and settings. The indexes that navigation rests on (element to
 * page, element to scene, page positions) are computed by {@link #buildIndexes()} once the parser
 * has filled the document.
 */
public class AVEDocument
{
	/**
	 * How the reader goes from one article to the next.
	 */
	public enum NavigationModeType
	{
		NONE, SWIPE, SCROLL
	}

	/**
	 * Maps a page position given without its section (a page number counted over the whole
	 * document, in the first layout) to its section, spread and page.
	 */
	public class SectionList
	{
		/**
		 * Locations already tied to a section, and numbers past the last page, come back
		 * unchanged.
		 */
		public ReaderLocation mapGoToLocation(ReaderLocation location)
		{
			// A search result names its article with sections off: it is taken as it is.
			if (!(location instanceof PagePositionLocation) || location.getLocationType() != ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION)
				return location;
			// Written without a section (type -1), the first number of the path is the page counted
			// over the document.
			int globalIndex = ((PagePositionLocation) location).getNumSection();
			// A spread covers as many numbers as it has pages, from its first page's global index:
			// a spread holding 4 and 5 maps number 5 to its page at index 1.
			for (int articleIndex = 0; articleIndex < _articles.size(); articleIndex++)
			{
				List<Page> pages = getDefaultPages(_articles.get(articleIndex));
				for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
				{
					Page page = pages.get(pageIndex);
					List<Page> subPages = (page instanceof Spread) ? ((Spread) page).getPages() : null;
					int count = (subPages != null) ? subPages.size() : 1;
					int first = (subPages != null) ? subPages.get(0).getGlobalIndex() : page.getGlobalIndex();
					if (globalIndex >= first && globalIndex < first + count)
						return new PagePositionLocation(articleIndex, pageIndex, globalIndex - first);
				}
			}
			return location;
		}
	}

	private final String _documentPath;
	private String _issueId;
	private List<LayoutDescription> _layouts = new ArrayList<LayoutDescription>();
	private List<Article> _articles = new ArrayList<Article>();
	private Map<String, Anchor> _anchors = new HashMap<String, Anchor>();
	private Map<String, Spread> _scenes = new HashMap<String, Spread>();
	private Map<String, Constants.Rect> _sceneRect = new HashMap<String, Constants.Rect>();
	private Map<String, String> _sceneIdByLayoutElement = new HashMap<String, String>();
	private Map<String, Point> _layoutElementByPage = new HashMap<String, Point>();
	private Map<String, LayoutElementDescription> _layoutElementsByID = new HashMap<String, LayoutElementDescription>();
	private final SectionList _sectionList = new SectionList();
	private ReaderSettings _readerSettings = new ReaderSettings();
	private AVEDocumentStatus _documentStatus = new AVEDocumentStatus();
	private MenuBarDescription _menuBar;
	private SideToolbarDescription _sideToolbarDescription;
	private TocContent _tocContent;
	private GalleryDescription _gallery;
	private String _searchIndexDB;
	private AnnotationsManager _annotationsManager;
	private boolean _fadeTransitionEnable;
	private boolean _swipeEnabled = true;
	private NavigationModeType _articleNavigation = NavigationModeType.SWIPE;
	private int _pagingMode;
	private boolean _rightToLeftMode;

	public AVEDocument(String documentPath)
	{
		_documentPath = documentPath;
	}

	public String getDocumentPath()
	{
		return _documentPath;
	}

	/**
	 * The absolute path of a file source, resolved against the document folder when it has none.
	 */
	public String getPathForFileSource(FileSource fileSource)
	{
		if (fileSource.getAbsoluteFilePath() != null)
			return fileSource.getAbsoluteFilePath();
		// A relative path is joined onto the document folder.
		return new File(_documentPath, fileSource.getRelativePath()).getPath();
	}

	public String getIssueId()
	{
		return _issueId;
	}

	public void setIssueId(String issueId)
	{
		_issueId = issueId;
	}

	public List<LayoutDescription> getLayouts()
	{
		return _layouts;
	}

	/**
	 * The layout for the context's orientation (vertical for portrait, horizontal for landscape),
	 * else the first one.
	 */
	public LayoutDescription getBestLayout(Context context)
	{
		// Square and undefined orientations count as portrait.
		int orientation = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
		for (LayoutDescription layout : _layouts)
		{
			if (layout.getOrientation() == orientation)
				return layout;
		}
		// Null only when the document has no layouts.
		return _layouts.isEmpty() ? null : _layouts.get(0);
	}

	/** True when the document has a layout for portrait screens. */
	public boolean isAvailableVLayout()
	{
		for (LayoutDescription layout : _layouts)
		{
			if (layout.getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
				return true;
		}
		return false;
	}

	public List<Article> getArticles()
	{
		return _articles;
	}

	public Article getArticle(int index)
	{
		return _articles.get(index);
	}

	public Page getPage(Context context, int articleIndex, int pageIndex)
	{
		return getArticle(articleIndex).getPage(context, pageIndex);
	}

	/** Index of the article with the given id, -1 when there is none. */
	public int getIndexForArticle(String articleId)
	{
		for (int i = 0; i < _articles.size(); i++)
		{
			// A null articleId matches no article.
			if (_articles.get(i).getID().equals(articleId))
				return i;
		}
		return -1;
	}

	/** Index of the summary article, 0 when no article is marked as such. */
	public int getIndexForSummaryArticle()
	{
		for (int i = 0; i < _articles.size(); i++)
		{
			if (_articles.get(i).isSummary())
				return i;
		}
		return 0;
	}

	/**
	 * Index of the article holding the page of the given number (from 0, counted over the
	 * document in the first layout), -1 when there is none.
	 */
	public int getIndexArticleFromPageIndexAVEPDF(int pageIndex)
	{
		// Articles of 3 and 2 pages: numbers 0 to 2 give 0, 3 and 4 give 1, 5 and up give -1.
		int first = 0;
		for (int i = 0; i < _articles.size(); i++)
		{
			first += _articles.get(i).getNbrTotalPages();
			if (pageIndex < first)
				return (pageIndex >= 0) ? i : -1;
		}
		return -1;
	}

	/**
	 * The page (or page of a spread) with the given id in the layout that suits the context.
	 */
	public Page getPageWithPageId(Context context, String pageId)
	{
		LayoutDescription layout = getBestLayout(context);
		for (Article article : _articles)
		{
			for (Page page : article.getLayout(layout).getPages())
			{
				// A spread's own id is tried before its pages' ids; pageId must not be null.
				if (pageId.equals(page.getIndex()))
					return page;
				if (page instanceof Spread)
				{
					for (Page subPage : ((Spread) page).getPages())
					{
						if (pageId.equals(subPage.getIndex()))
							return subPage;
					}
				}
			}
		}
		return null;
	}

	/** The anchors by name; the parser adds to it. */
	public Map<String, Anchor> getAnchors()
	{
		return _anchors;
	}

	public Anchor getAnchor(String name)
	{
		return _anchors.get(name);
	}

	/** The spread of each scene, by scene id. */
	public Map<String, Spread> getScenes()
	{
		return _scenes;
	}

	/** The area of each scene, relative to its spread (0 to 1), by scene id. */
	public Map<String, Constants.Rect> getSceneRect()
	{
		return _sceneRect;
	}

	/**
	 * Adds a scene: an area (relative to the spread) of a spread.
	 */
	public void addScene(String sceneId, Spread spread, Constants.Rect rect)
	{
		// Call before buildIndexes: the element-to-scene lookup is filled only there. A repeated
		// id replaces both spread and area.
		_scenes.put(sceneId, spread);
		_sceneRect.put(sceneId, rect);
	}

	/** Id of the scene whose area holds the centre of the element, null when none does. */
	public String getSceneIdOfLayoutElement(String layoutElementId)
	{
		// Filled by buildIndexes.
		return _sceneIdByLayoutElement.get(layoutElementId);
	}

	/**
	 * The article (x) and page in the article (y) of each layout element, by element id, in the
	 * first layout.
	 */
	public Map<String, Point> getLayoutElementByPage()
	{
		return _layoutElementByPage;
	}

	public LayoutElementDescription findLayoutElementDescriptionByID(String id)
	{
		return _layoutElementsByID.get(id);
	}

	public SectionList getSectionList()
	{
		return _sectionList;
	}

	public ReaderSettings getReaderSettings()
	{
		return _readerSettings;
	}

	public AVEDocumentStatus getDocumentStatus()
	{
		return _documentStatus;
	}

	/**
	 * The menu bar the document describes, else the default one: never null.
	 */
	public MenuBarDescription getMenuBar()
	{
		// Built on the first call from the document type as it is then; later changes to the type
		// do not rebuild it.
		if (_menuBar == null)
		{
			_menuBar = (_readerSettings.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
					? MenuBarDescription.getDefaultPDFMenubar(this) : new MenuBarDescription();
		}
		return _menuBar;
	}

	public void setMenuBar(MenuBarDescription menuBar)
	{
		_menuBar = menuBar;
	}

	public SideToolbarDescription getSideToolbarDescription()
	{
		return _sideToolbarDescription;
	}

	public void setSideToolbarDescription(SideToolbarDescription sideToolbarDescription)
	{
		_sideToolbarDescription = sideToolbarDescription;
	}

	public TocContent getTocContent()
	{
		return _tocContent;
	}

	public void setTocContent(TocContent tocContent)
	{
		_tocContent = tocContent;
	}

	public GalleryDescription getGallery()
	{
		return _gallery;
	}

	public void setGallery(GalleryDescription gallery)
	{
		_gallery = gallery;
	}

	/** The bookmarks and notes of the document; the reader sets it when it opens the document. */
	public AnnotationsManager getAnnotationsManager()
	{
		return _annotationsManager;
	}

	public void setAnnotationsManager(AnnotationsManager annotationsManager)
	{
		_annotationsManager = annotationsManager;
	}

	/** Absolute path of the search index database, null when the document names none. */
	public String getSearchIndexDBPath()
	{
		return _searchIndexDB;
	}

	public void setSearchIndexDBPath(String searchIndexDB)
	{
		_searchIndexDB = searchIndexDB;
	}

	public boolean hasSearchIndexDB()
	{
		// A path to a missing file, or to a folder, counts as no index.
		return _searchIndexDB != null && new File(_searchIndexDB).isFile();
	}

	public boolean hasFadeTransitionEnable()
	{
		return _fadeTransitionEnable;
	}

	public void setFadeTransitionEnable(boolean fadeTransitionEnable)
	{
		_fadeTransitionEnable = fadeTransitionEnable;
	}

	public boolean isSwipeEnabled()
	{
		return _swipeEnabled;
	}

	public void setSwipeEnabled(boolean swipeEnabled)
	{
		_swipeEnabled = swipeEnabled;
	}

	public NavigationModeType getArticleNavigation()
	{
		return _articleNavigation;
	}

	public void setArticleNavigation(NavigationModeType articleNavigation)
	{
		_articleNavigation = articleNavigation;
	}

	/** 1 turns paging off. */
	public int getPagingMode()
	{
		return _pagingMode;
	}

	public void setPagingMode(int pagingMode)
	{
		_pagingMode = pagingMode;
	}

	public boolean isRightToLeftMode()
	{
		return _rightToLeftMode;
	}

	public void setRightToLeftMode(boolean rightToLeftMode)
	{
		_rightToLeftMode = rightToLeftMode;
	}

	/**
	 * Computes from the articles and layouts the parser built: each page's place (article, index
	 * in the article and in its spread, index over the layout), its layout and settings, each
	 * element's page, and the lookups by element id.
	 */
	public void buildIndexes()
	{
		// Cleared so a second call rebuilds the lookups instead of keeping stale entries.
		_layoutElementByPage.clear();
		_layoutElementsByID.clear();
		_sceneIdByLayoutElement.clear();
		for (int l = 0; l < _layouts.size(); l++)
		{
			LayoutDescription layout = _layouts.get(l);
			// Restarts at 0 for each layout and runs across all articles.
			int globalIndex = 0;
			for (int a = 0; a < _articles.size(); a++)
			{
				Article article = _articles.get(a);
				article.setDocument(this);
				List<Page> pages = article.getLayout(layout).getPages();
				for (int p = 0; p < pages.size(); p++)
				{
					Page page = pages.get(p);
					List<Page> subPages = new ArrayList<Page>();
					if (page instanceof Spread)
						subPages.addAll(((Spread) page).getPages());
					// A spread takes place 0 in itself and the global index of its first page.
					page.setPosition(a, p, 0, globalIndex);
					// Elements are placed on pages from the first layout only.
					indexPage(page, l == 0, a, p);
					for (int s = 0; s < subPages.size(); s++)
					{
						// Page s of a spread is numbered from the spread's start: a spread at 6
						// with 3 pages holds 6, 7 and 8.
						subPages.get(s).setPosition(a, p, s, globalIndex + s);
						indexPage(subPages.get(s), l == 0, a, p);
					}
					// A spread counts one number per page; a plain page, or an empty spread,
					// counts one.
					globalIndex += Math.max(1, subPages.size());
				}
			}
		}
	}

	private void indexPage(Page page, boolean firstLayout, int articleIndex, int pageIndex)
	{
		page.setDocumentLayouts(_layouts);
		page.setReaderSettings(_readerSettings);
		// Background elements come first, so they win when an id is repeated on a page.
		List<LayoutElementDescription> elements = new ArrayList<LayoutElementDescription>(page.getBackgroundElements());
		elements.addAll(page.getLayoutElements());
		for (LayoutElementDescription element : elements)
		{
			element.setParentPage(page);
			element.setReaderSettings(_readerSettings);
			// Elements without an id still get their page and settings, but enter no lookup.
			if (element.getID() == null)
				continue;
			// The first element met with an id keeps it: first layout, earliest article and page.
			if (!_layoutElementsByID.containsKey(element.getID()))
				_layoutElementsByID.put(element.getID(), element);
			if (firstLayout)
				_layoutElementByPage.put(element.getID(), new Point(articleIndex, pageIndex));
			String sceneId = findSceneOf(page, element.getRelativeFrame());
			// The first scene found for an id is kept over later ones.
			if (sceneId != null && !_sceneIdByLayoutElement.containsKey(element.getID()))
				_sceneIdByLayoutElement.put(element.getID(), sceneId);
		}
	}

	/**
	 * The scene whose area holds the centre of the given frame (relative to the page), on the
	 * page's spread.
	 */
	private String findSceneOf(Page page, Constants.Rect frame)
	{
		// HashMap order: where scene areas overlap, which one wins is not fixed.
		for (Map.Entry<String, Spread> scene : _scenes.entrySet())
		{
			Spread spread = scene.getValue();
			int indexInSpread = spread.getPages().indexOf(page);
			// Only scenes on this page's spread count: the page is the spread itself or one of its
			// pages.
			if (spread != page && indexInSpread < 0)
				continue;
			// The element's centre, relative to the spread.
			Constants.Size spreadSize = spread.getSize();
			// Frame fractions times the page size give pixels: a frame at 0.2 of width 0.4 on a
			// page 1000 wide centres at 400.
			double x = (frame.origin.x + frame.size.width / 2) * page.getSize().width;
			double y = (frame.origin.y + frame.size.height / 2) * page.getSize().height;
			// Pages after the first are shifted by their place in the spread; the first, and a
			// spread as its own page, start at 0.
			if (indexInSpread > 0)
				x += spread.getXPositionForPage(indexInSpread);
			// Back to fractions of the spread, the unit of the scene areas.
			Constants.Point centre = new Constants.Point((float) (x / spreadSize.width), (float) (y / spreadSize.height));
			if (_sceneRect.get(scene.getKey()).contains(centre))
				return scene.getKey();
		}
		return null;
	}

	private List<Page> getDefaultPages(Article article)
	{
		// With no layouts there are no pages, so every location comes back unchanged.
		return _layouts.isEmpty() ? new ArrayList<Page>() : article.getLayout(_layouts.get(0)).getPages();
	}
}
