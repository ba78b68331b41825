package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * A named place in the document: the article and page it is on, and for a marker of a sublayout
 * or an index of an image collection, the element and the index in it.
 */
public class Anchor implements Serializable
{
	/**
	 * Fixed so stored anchors stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	public enum AnchorType
	{
		Page, SublayoutMarker, ImgCollectionContentIndex
	}

	private String _name;
	/**
	 * By default an anchor is just a page, given by article and page.
	 */
	private AnchorType _anchorType = AnchorType.Page;
	/**
	 * Both 0 until set.
	 */
	private int _articleIndex;
	private int _pageIndexInArticle;
	private String _layoutElementID;
	/**
	 * Used only for marker and image-collection anchors, along with the element id.
	 */
	private int _indexInLayoutElement;

	public Anchor(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public AnchorType getAnchorType()
	{
		return _anchorType;
	}

	public void setAnchorType(AnchorType anchorType)
	{
		_anchorType = anchorType;
	}

	public int getArticleIndex()
	{
		return _articleIndex;
	}

	public void setArticleIndex(int articleIndex)
	{
		_articleIndex = articleIndex;
	}

	public int getPageIndexInArticle()
	{
		return _pageIndexInArticle;
	}

	public void setPageIndexInArticle(int pageIndexInArticle)
	{
		_pageIndexInArticle = pageIndexInArticle;
	}

	public String getLayoutElementID()
	{
		return _layoutElementID;
	}

	public void setLayoutElementID(String layoutElementID)
	{
		_layoutElementID = layoutElementID;
	}

	public int getIndexInLayoutElement()
	{
		return _indexInLayoutElement;
	}

	public void setIndexInLayoutElement(int indexInLayoutElement)
	{
		_indexInLayoutElement = indexInLayoutElement;
	}
}
