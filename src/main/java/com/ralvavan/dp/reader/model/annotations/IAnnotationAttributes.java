/*
 * Defines the CQEngine attributes through which queries, indexes and orderings read an
 * annotation's id, issue id, type, path, location, deleted flag and title. The engine calls each
 * attribute's getValue on every object it evaluates, and the string passed to the constructor is
 * the attribute's name.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.SimpleAttribute;

/**
 * Attributes which can be used to build filters and compare
 * {@link IAnnotation}s.
 */
public abstract class IAnnotationAttributes
{

    /**
     * Used by the manager's hash index and by the id lookups for annotations and bookmarks.
     */
    public static final Attribute<IAnnotation, String> ANNOTATION_ID =
            new SimpleAttribute<IAnnotation, String>(
                    "annotationId") //$NON-NLS-1$
            {

                @Override
                public final String getValue(
                        final IAnnotation annotation)
                {
                    return annotation.getId();
                }
            };

    public static final Attribute<IAnnotation, String> ANNOTATION_ISSUE_ID =
            new SimpleAttribute<IAnnotation, String>(
                    "annotationIssueId") //$NON-NLS-1$
            {

                @Override
                public final String getValue(
                        final IAnnotation annotation)
                {
                    return annotation.getIssueId();
                }
            };

    /**
     * Exposes the type as its integer value, so queries compare it with AnnotationTypeEnum values
     * through getValue() rather than with enum constants; getType() must not return null.
     */
    public static final Attribute<IAnnotation, Integer> ANNOTATION_TYPE =
            new SimpleAttribute<IAnnotation, Integer>(
                    "annotationType") //$NON-NLS-1$
            {

                @Override
                public final Integer getValue(
                        final IAnnotation annotation)
                {
                    return annotation.getType().getValue();
                }
            };

    /**
     * Reads the path, which holds a page reference such as "2/0/5" or the page given to
     * createBookmark.
     */
    public static final Attribute<IAnnotation, String> ANNOTATION_REFERENCE =
            new SimpleAttribute<IAnnotation, String>(
                    "annotationReference") //$NON-NLS-1$
            {

                @Override
                public final String getValue(
                        final IAnnotation annotation)
                {
                    return annotation.getPath();
                }
            };

    /**
     * The manager's list methods sort ascending on this attribute, so the order follows
     * ReaderLocation's natural ordering.
     */
    public static final Attribute<IAnnotation, ReaderLocation> ANNOTATION_LOCATION =
            new SimpleAttribute<IAnnotation, ReaderLocation>(
                    "annotationLocation") //$NON-NLS-1$
            {

                @Override
                public final ReaderLocation getValue(
                        final IAnnotation annotation)
                {
                    return annotation.getLocation();
                }
            };

    public static final Attribute<IAnnotation, Boolean> ANNOTATION_DELETED =
            new SimpleAttribute<IAnnotation, Boolean>(
                    "annotationDeleted") //$NON-NLS-1$
            {

                @Override
                public final Boolean getValue(
                        final IAnnotation annotation)
                {
                    return annotation.isDeleted();
                }
            };

    /**
     * getNotes(String) requires this to have a value, so annotations without a title are left out
     * of its results.
     */
    public static final Attribute<IAnnotation, String> ANNOTATION_TITLE =
            new SimpleAttribute<IAnnotation, String>(
                    "annotationTitle") //$NON-NLS-1$
            {

                @Override
                public final String getValue(
                        final IAnnotation annotation)
                {
                    return annotation.getTitle();
                }
            };


}
