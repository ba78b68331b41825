package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * A page of the document where the searched text was found; an empty result (no text) clears the
 * highlight.
 */
public class SearchResult {

    /**
     * The searched text.
     */
    public String text;

    /**
     * The part of the page's text around the first match, for the list.
     */
    public String excerpt;

    /**
     * The article holding the page, from the article column; the list shows it from 1.
     */
    public int articleIndex;

    /**
     * The spread of the article (the page position's spread).
     */
    public int layoutIndex;

    /**
     * The page in the spread.
     */
    public int pageIndex;

    /**
     * The PDF holding the page, and the page in it, for the highlight.
     */
    public String pdfPath;

    /**
     * The page in that PDF, read from pdf_page.
     */
    public int pdfPageIndex;

    /**
     * Where the reader goes; made from the indexes when null.
     */
    public ReaderLocation location;
}
