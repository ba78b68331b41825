package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;

/**
 * Finds the character index a selection reaches at a point, or -1.
 */
public interface SelectionFinder {
    /**
     * Returns -1 when the point reaches no character; check for it before using the index.
     */
    int getIndex(TextExcerpt selection, PointF end, SelectionDirection direction, PDFTextHelper helper);
}
