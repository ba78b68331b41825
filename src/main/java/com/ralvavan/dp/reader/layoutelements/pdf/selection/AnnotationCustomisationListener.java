package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Listener of the customisation of a selected annotation.
 */
public interface AnnotationCustomisationListener {
}
