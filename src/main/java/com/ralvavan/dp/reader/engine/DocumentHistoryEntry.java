package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The document a nested reader was opened from, with the states of the elements of the page left,
 * handed to the nested reader as an intent extra.
 */
public final class DocumentHistoryEntry implements Serializable {

    /**
     * A fixed UID keeps a serialized extra readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String documentPath;

    /**
     * Insertion order is kept. Every state must itself be serializable for the entry to go into an
     * intent.
     */
    private final Map<String, LayoutElementState> states = new LinkedHashMap<String, LayoutElementState>();

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public void addLEState(String layoutElementId, LayoutElementState state) {
        // A second state for the same id replaces the first.
        this.states.put(layoutElementId, state);
    }
}
