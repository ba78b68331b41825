/*
 * Makes a line annotation draw an underline: each text rectangle becomes one horizontal segment
 * along its bottom edge, pushed down by the draw option's margin. The segment is stored as ratios
 * of the display context's width and height. `deepCopy` duplicates the cached data and the
 * annotation metadata.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

public class FoxitTextUnderline extends FoxitLineAnnotation {

    public FoxitTextUnderline(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option) {
        super(annotation, helper, option, AnnotationTypeEnum.UNDERLINE);
    }

    @Override
    protected void createRatio(RectF[] pdfrect) {
        // Four floats per rectangle: start x, start y, end x, end y. Both y values come from the
        // same bottom-plus-margin value, so the segment is horizontal. For example, bottom 100 and
        // margin 2 give y ratios from 102 against the context height.
        float[] ratios = new float[pdfrect.length * 4];
        int i = 0;
        for (RectF rect : pdfrect) {

            ratios[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rect.left);
            ratios[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rect.bottom + _option.getMargin());
            ratios[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rect.right);
            ratios[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rect.bottom + _option.getMargin());
        }

        // Replaces any ratios computed before, as a single flat array.
        _ratios.set(ratios);
    }

    @Override
    public FoxitTextUnderline deepCopy() {
        PDFTextAnnotation annotation = _annotation != null ? _annotation.deepCopy() : null;
        FoxitTextUnderline decorator = new FoxitTextUnderline(annotation, _helper, _option.deepCopy());
        if (_cache.get() != null) {
            // The cache array is copied so the two decorators do not share one array.
            decorator._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
        }
        if (_ratios.get() != null) {
            // The copy's ratio buffer has exactly the same length as the source.
            decorator._ratios.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));
        }
        decorator.setId(getId());
        decorator.setUserId(getUserId());
        decorator.setIssueId(getIssueId());
        decorator.setAnnotationId(getAnnotationId());
        decorator.setCreationDate(getCreationDate());
        decorator.setModificationDate(getModificationDate());
        return decorator;
    }
}
