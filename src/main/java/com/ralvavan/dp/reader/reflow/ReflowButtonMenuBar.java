package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.ReaderUi;

/**
 * The roles that the reflow menu bar expects of the reader UI.
 */
public final class ReflowButtonMenuBar
{
    /**
     * Only holds the nested types and is never instantiated.
     */
    private ReflowButtonMenuBar()
    {
    }

    /**
     * The reader UI as the reflow bar drives it: ReaderUi.ReaderUiController under this name.
     */
    public interface ReaderUIController extends ReaderUi.ReaderUiController
    {
    }

    /**
     * A listener of the reflow menu bar (the reader bars); the bar calls nothing on it beyond
     * what the reader UI roles give.
     */
    public interface Listener
    {
    }
}
