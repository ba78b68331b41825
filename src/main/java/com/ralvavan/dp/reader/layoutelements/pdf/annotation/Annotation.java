package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * An annotation drawn on a page, possibly wrapped in decorators that change its look.
 */
public interface Annotation extends IAnnotation {

    /** @return true if this annotation or one it wraps is of the class */
    boolean has(Class clazz);

    /**
     * Drawing uses what compute prepared, so compute must have succeeded first.
     */
    void draw(Canvas canvas);

    /** @return the decorators of the chain, innermost first */
    List<AnnotationDecorator> getDecorationList();

    /** @return the undecorated annotation */
    Annotation getOriginal();

    <A extends AnnotationDecorator> A getDecorator(Class<A> clazz);

    <A extends Annotation> A get(Class<A> clazz);

    /** @return the chain without the decorator of the class */
    Annotation remove(Class<? extends AnnotationDecorator> clazz);

    /**
     * Decides whether compute may run on the UI thread; isUIThreadComputingAllowed reads it back.
     */
    void allowUIThreadComputing(boolean allowUIThreadComputing);

    boolean isUIThreadComputingAllowed();

    boolean isValid();

    PointF[] getPositions();

    /** Computes what drawing needs; returns false if it could not. */
    boolean compute(boolean force);

    /**
     * Key that orders annotations relative to each other.
     */
    long getOrderingPosition();

    Annotation deepCopy();
}
