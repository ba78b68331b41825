package com.ralvavan.dp.reader.engine.navigation;

/**
 * ARTICLE: the reader's top pager, one screen per article, each with its own page pager.
 * STANDARD: a plain pager of screens (sub-layouts, collections).
 */
public enum PagerType {
    /**
     * Pager starts as STANDARD until setPagerType changes it.
     */
    ARTICLE, STANDARD
}
