/*
 * Pairs an annotation with its preview image paths and page number so it can be listed, compared
 * and sorted. Equality and ordering both go through the wrapped annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * An annotation item wrapper, holding the annotation with its preview paths and page number
 */
public class AnnotationItem implements Comparable<AnnotationItem> {

    private String _previewPath;
    private List<String> _spreadPreviews;
    private IAnnotation _annotation;
    private String _pageNumber;

    public AnnotationItem(String previewPath, String pageNumber, List<String> spreadHrefPreviews, IAnnotation annotation) {
        _previewPath = previewPath;
        _spreadPreviews = spreadHrefPreviews;
        _annotation = annotation;
        _pageNumber = pageNumber;
    }

    public IAnnotation getAnnotation() {
        return _annotation;
    }

    public String getPreviewPath() {
        return _previewPath;
    }

    public List<String> getSpreadPreviewPath() {
        return _spreadPreviews;
    }

    /**
     * Identity is checked first. With a null annotation only identity counts; otherwise another
     * item compares by annotation, and a bare IAnnotation is compared directly.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = super.equals(o);
        if (equals || _annotation == null) {
            return equals;
        }
        if (o instanceof AnnotationItem) {
            equals = _annotation.equals(((AnnotationItem) o)._annotation);
        } else if (o instanceof IAnnotation) {
            equals = _annotation.equals(o);
        }
        return equals;
    }

    /**
     * Orders items by the annotations' reader locations, so both annotations and their locations
     * must be non-null.
     */
    @Override
    public int compareTo(AnnotationItem another) {
        return _annotation.getLocation().compareTo(another._annotation.getLocation());
    }

    public String getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber(String pageNumber) {

        _pageNumber = pageNumber;
    }
}
