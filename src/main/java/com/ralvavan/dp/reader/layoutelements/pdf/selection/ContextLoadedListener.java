package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when a page's text context is opened and ready for selection.
 */
public interface ContextLoadedListener {
    /**
     * Selection on this context may start once this is called.
     */
    void onContextLoaded(DisplayContext context);
}
