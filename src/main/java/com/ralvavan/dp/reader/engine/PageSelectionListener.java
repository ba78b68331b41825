package com.ralvavan.dp.reader.engine;

/**
 * Told by a {@link ReaderViewAbs} each time a page is selected.
 */
public interface PageSelectionListener {

    /**
     * @param isManual True when a gesture caused the change.
     * @param transition One of {@link ReaderViewAbs.PageTransition}.
     */
    void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isManual, int transition);
}
