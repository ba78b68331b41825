/*
 * Each method takes a text annotation, the page's PDFTextHelper and draw options, and returns the
 * PDFTextAnnotation the caller should keep in its place. getDefaultOptions gives this enhancer's
 * AnnotationDrawOptions for the three marking styles: hilghlight, underline and crossOut.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

/**
 * Wraps text annotations in the decorators that highlight, underline or cross them out.
 */
public interface AnnotationEnhancer {
    PDFTextAnnotation hilghlight(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option);

    PDFTextAnnotation underline(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option);

    PDFTextAnnotation crossOut(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option);

    AnnotationDrawOptions getDefaultOptions();
}
