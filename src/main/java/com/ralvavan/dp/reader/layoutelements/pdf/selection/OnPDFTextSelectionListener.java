package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.List;

/**
 * Told of the stages of a text selection on a PDF page.
 */
public interface OnPDFTextSelectionListener {
    /**
     * oldStates holds the earlier states, so the listener sees what led to newState.
     */
    void onStateChanged(List<SelectionDetector.SelectingState> oldStates, SelectionDetector.SelectingState newState);

    /** The selection changed and is still being made. */
    void onSelection(TextExcerpt selection);

    /** The selection is made. */
    void onSelected(TextExcerpt selection);
}
