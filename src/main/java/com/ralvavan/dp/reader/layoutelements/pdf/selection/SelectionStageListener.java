package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told when a selection is ready to be customised and when it ends.
 */
public interface SelectionStageListener {
    /**
     * Given the annotation built from the selection, ready to be styled.
     */
    void onCustomiseSelection(Annotation annotation);

    void onEndSelection();
}
