package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDetector.SelectingState;

/**
 * Accepts or rejects a new selection against the previous one.
 */
public interface SelectionValidator {
    /**
     * After a false result, getError tells why.
     */
    boolean isValid(TextExcerpt previousSelection, TextExcerpt newSelection, SelectionDirection direction,
            SelectingState currentState);

    /** @return why a selection is rejected */
    String getError();
}
