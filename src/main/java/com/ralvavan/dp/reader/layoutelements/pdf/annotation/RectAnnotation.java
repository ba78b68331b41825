/*
 * Draws a fixed set of rectangles, given through `setCache`, with the option's paint; it computes
 * no geometry itself.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

public class RectAnnotation extends AnnotationDecorator {

    private RectF[] _cache;

    public RectAnnotation(Annotation annotation, AnnotationDrawOptions option) {
        super(annotation, option, AnnotationTypeEnum.RECT);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With no rectangles set, only the base drawing happens.
        if (_cache != null) {

            for (RectF r : _cache) {
                canvas.drawRect(r, _option.getPaint());
            }
        }
    }

    @Override
    public boolean compute(boolean forced) {
        // Returns true only while no rectangles have been set; the `forced` flag is not read.
        return _cache == null;
    }

    @Override
    public long getOrderingPosition() {
        // A constant -1, whatever rectangles are set.
        return -1;
    }

    public void setCache(RectF... cache) {
        this._cache = cache;
    }

    @Override
    public RectAnnotation deepCopy() {
        Annotation annotation = _annotation != null ? _annotation.deepCopy() : null;
        RectAnnotation decorator = new RectAnnotation(annotation, _option.deepCopy());
        // The copy gets a new array, but the `RectF` objects in it are shared with the source.
        if (_cache != null)
            decorator.setCache(Arrays.copyOf(_cache, _cache.length));
        return decorator;
    }

    public RectF[] getCache() {
        return _cache;
    }
}
