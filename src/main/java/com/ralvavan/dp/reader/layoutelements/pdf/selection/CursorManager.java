/*
 * Defines the selection carets for one text annotation. showCarets places them in a view group
 * using the page helper and display context and returns the views. hideCarets takes them away. A
 * CursorListener hears when one is grabbed or released.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;

/**
 * Shows the carets that change a selection and reports their moves.
 */
public interface CursorManager {
    PDFTextSelector.SelectionDirection getDirection();

    void setCursorListener(CursorListener listener);

    View[] showCarets(PDFTextAnnotation textAnnotation, ViewGroup viewGroup, PDFTextHelper helper, DisplayContext displayContext);

    void hideCarets(PDFTextAnnotation textAnnotation, ViewGroup viewGroup, PDFTextHelper helper);

    void desactivate();
}
