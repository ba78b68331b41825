package com.ralvavan.dp.reader;

/**
 * Listener of the requests to show or hide the whole reader UI (action 833 without a side toolbar).
 */
public interface ReaderUiListener
{
    /**
     * Shows the reader bars when they are hidden, hides them otherwise.
     */
    void toggleReaderUI();
}
