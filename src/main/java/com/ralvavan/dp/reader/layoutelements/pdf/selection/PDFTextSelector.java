package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

/**
 * Makes and changes text selections on a PDF page, through its finders and polishers.
 */
public interface PDFTextSelector extends SelectionPolisher, SelectionFinder {

    /** Selects whole words or exact characters. */
    enum SelectStrategy {
        /**
         * WORD grows to whole words; STRICT keeps the exact characters reached.
         */
        WORD, STRICT
    }

    /** The end of the selection that moves. */
    enum SelectionDirection {
        FORWARD, BACKWARD
    }

    void setContext(DisplayContext context);

    void addPolisher(SelectionPolisher polisher);

    void addFinder(SelectionFinder finder);

    /**
     * direction says which end of selection moves to the point end.
     */
    TextExcerpt select(SelectStrategy strategy, PointF end, TextExcerpt selection, SelectionDirection direction);
}
