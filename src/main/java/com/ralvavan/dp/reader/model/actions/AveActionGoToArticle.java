package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a page: by single page id, else by article id and page index in it, else by the page
 * index read as a page of the PDF.
 */
public class AveActionGoToArticle extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private String	_singlePageId;
	private String	_articleID;
	/**
	 * Used with the article id, or alone as a PDF page when no id is set. It defaults to the first
	 * page.
	 */
	private int	_pageIndex = 0;

	public AveActionGoToArticle()
	{
		super(ACTION_TYPE_GOTOARTICLE);
	}

	public String getSinglePageId()
	{
		return _singlePageId;
	}

	public void setSinglePageId(String singlePageId)
	{
		_singlePageId = singlePageId;
	}

	public String getArticleID()
	{
		return _articleID;
	}

	public void setArticleId(String articleID)
	{
		_articleID = articleID;
	}

	public int getPageIndex()
	{
		return _pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		_pageIndex = pageIndex;
	}
}
