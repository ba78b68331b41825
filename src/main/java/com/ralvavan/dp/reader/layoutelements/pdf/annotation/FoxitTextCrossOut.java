/*
 * Draws a strike-through line across the middle of each text rectangle of the decorated
 * annotation. createRatio supplies the line geometry that the parent class scales to pixels and
 * draws, and deepCopy builds an independent copy of the decorator together with its decorated
 * annotation and options.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

public class FoxitTextCrossOut extends FoxitLineAnnotation{

    public FoxitTextCrossOut(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions options) {
        super(annotation, helper, options, AnnotationTypeEnum.CROSS_OUT);
    }

    @Override
    protected void createRatio(RectF[] rects) {
        float[] dest = new float[rects.length * 4];

        int index = 0;
        for(RectF rectF : rects) {
            dest[index++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rectF.left);
            dest[index++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rectF.top + (rectF.bottom - rectF.top)/2);

            dest[index++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rectF.right);
            dest[index++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rectF.top + (rectF.bottom - rectF.top)/2);
        }

        _ratios.set(dest);
    }

    @Override
    public FoxitTextCrossOut deepCopy() {
        // The decorated annotation and the drawing options are copied too, so changing the copy
        // does not affect the original chain.
        PDFTextAnnotation decorated = _annotation != null ? _annotation.deepCopy() : null;

        FoxitTextCrossOut toReturn = new FoxitTextCrossOut(decorated, _helper, _option.deepCopy());

        if (_cache.get() != null) toReturn._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));

        // The copied ratio array has exactly the original length.
        if (_ratios.get() != null) toReturn._ratios.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));

        toReturn.setId(getId());
        toReturn.setUserId(getUserId());
        toReturn.setIssueId(getIssueId());
        toReturn.setAnnotationId(getAnnotationId());
        toReturn.setCreationDate(getCreationDate());
        toReturn.setModificationDate(getModificationDate());

        return toReturn;
    }
}
