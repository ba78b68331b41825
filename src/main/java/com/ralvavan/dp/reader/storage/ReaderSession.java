package com.ralvavan.dp.reader.storage;

import com.ralvavan.dp.reader.engine.PageSelectionListener;
import com.ralvavan.dp.reader.engine.ReaderViewAbs;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.HashMap;
import java.util.Map;

/**
 * The reading session of the open document: while it runs, the page last shown is kept in the
 * document's values (group "ReaderSession", key "lastPage" as "article/page").
 */
public final class ReaderSession implements PageSelectionListener {

    private static final String GROUP = "ReaderSession";

    private static ReaderSession current;

    private final AVEDocument document;

    private boolean running = true;

    private ReaderSession(AVEDocument document) {
        this.document = document;
    }

    /**
     * Starts the session of a document shown by a reader view; a session of the same document
     * already running goes on.
     */
    public static synchronized void start(ReaderViewAbs readerView, AVEDocument document) {
        // The document is compared by identity, not equals.
        if (current != null && current.document == document) {
            return;
        }
        // The old session stops first. Its listener stays on its view, but running is false, so it
        // does nothing.
        release();
        current = new ReaderSession(document);
        // Each start with another document adds one more listener to the view passed.
        readerView.addPageSelectionListener(current);
    }

    /**
     * Ends the current session.
     */
    public static synchronized void release() {
        if (current != null) {
            current.running = false;
            current = null;
        }
    }

    @Override
    public void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isManual,
            int transition) {
        // A released session may still be called by its view, and it must not write.
        if (!this.running) {
            return;
        }
        StorageManager storage = StorageManager.getInstance();
        Map<String, String> values = storage.getValues(GROUP);
        if (values == null) {
            values = new HashMap<String, String>();
        }
        // For example, article 2, page 5 is stored as "2/5".
        values.put("lastPage", articleIndex + "/" + pageIndex);
        // Writes the whole values file on every page change.
        storage.putValues(GROUP, values);
    }
}
