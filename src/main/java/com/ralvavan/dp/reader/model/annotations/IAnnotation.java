package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

/**
 * An annotation of a page: a bookmark, a note or a marked text, with its selection and colour.
 */
public interface IAnnotation extends IItems
{
    AnnotationTypeEnum getType();

    void setType(AnnotationTypeEnum type);

    int getColor();

    void setColor(int color);

    /**
     * The selection as an array of points, replaced as a whole by setSelectionPoints.
     */
    PointF[] getSelectionPoints();

    void setSelectionPoints(PointF[] points);

    String getText();

    void setText(String text);
}
