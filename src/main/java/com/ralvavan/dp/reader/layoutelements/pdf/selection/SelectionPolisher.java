/*
 * One correction step for a changed selection, given the strategy, the moving end and the page's
 * text helper; PDFTextSelector extends it and collects more through addPolisher.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectStrategy;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;

/**
 * Corrects a selection after it changed.
 */
public interface SelectionPolisher {
    void polish(SelectStrategy strategy, TextExcerpt selection, SelectionDirection direction, PDFTextHelper helper);
}
