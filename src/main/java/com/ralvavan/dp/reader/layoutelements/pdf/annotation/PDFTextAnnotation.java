package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;

/**
 * An annotation on a range of text of a PDF page.
 */
public interface PDFTextAnnotation extends Annotation {

    /**
     * Sets the text range and its display context in one call so they stay in step.
     */
    void update(TextExcerpt excerpt, DisplayContext context);

    TextExcerpt getExcerpt();

    void setContext(DisplayContext context);

    DisplayContext getContext();

    /** @return the rectangles around the text, in device coordinates */
    RectF[] getEnclosingRects();

    /** @return the annotation this one wraps */
    PDFTextAnnotation getDecorated();

    /**
     * The helper maps this annotation's excerpt between page and device coordinates.
     */
    void setHelper(PDFTextHelper helper);

    /**
     * The narrowed return types keep the text type through the decorator chain without casts.
     */
    @Override
    PDFTextAnnotation getOriginal();

    @Override
    PDFTextAnnotation remove(Class<? extends AnnotationDecorator> clazz);

    @Override
    PDFTextAnnotation deepCopy();
}
