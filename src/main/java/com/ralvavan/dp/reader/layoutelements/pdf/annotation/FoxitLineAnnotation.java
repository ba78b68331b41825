/*
 * Draws an annotation as straight line segments over the text it decorates, keeping its geometry
 * in two layers. Subclasses turn the enclosing rectangles into _ratios, a flat list of x,y values
 * relative to the display context size, and createCache scales these to pixels in _cache, which
 * draw passes to Canvas.drawLines. Ratios are built once and kept across a context change, so a
 * resize only rebuilds the pixel cache, while update drops ratios, cache and rectangles together.
 * draw calls compute(false) itself, so no separate compute call is needed before drawing.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

public abstract class FoxitLineAnnotation extends FoxitAnnotationDecorator{

    private static final int DEFAULT_UNDERLINE_MARGIN = 2;

    /**
     * Pixel coordinates handed to Canvas.drawLines; null means they must be rebuilt from _ratios.
     */
    protected AtomicReference<float[]> _cache;
    /**
     * Values alternate between fractions of the context width (even indexes) and height (odd
     * indexes), so they stay valid when the display size changes.
     */
    protected AtomicReference<float[]> _ratios;
    /**
     * Memoized enclosing rectangles of the decorated annotation; cleared on every context or
     * excerpt change.
     */
    protected RectF[] _enclosingRects;

    public FoxitLineAnnotation(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions options, AnnotationTypeEnum type) {
        super(annotation, helper, options, type);
        _cache = new AtomicReference<float[]>(null);
        _ratios = new AtomicReference<float[]>(null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        compute(false);
        if (_cache.get() != null) {
            canvas.drawLines(_cache.get(), _option.getPaint());
        }
    }

    @Override
    public void update(TextExcerpt excerpt, DisplayContext context) {
        super.update(excerpt, context);
        // A new excerpt makes every derived value stale, so the ratios are rebuilt from fresh
        // rectangles on the next compute.
        _cache.set(null);
        _ratios.set(null);
        _enclosingRects = null;
    }

    @Override
    public boolean compute(boolean reset) {
        super.compute(reset);

        //Check if it needs to compute anything
        if(_cache.get() == null || reset) {
            //if not ratio, create the ratio
            if (_ratios.get() == null) {
                RectF[] enclosingRects = getEnclosingRects();
                if (enclosingRects != null) {
                    createRatio(enclosingRects);
                }
            }

            // Leaves the cache null when no ratios could be made, which makes compute return false
            // and draw skip drawing.
            createCache();
        }

        return _cache.get() != null;
    }

    protected abstract void createRatio(RectF[] enclosingRects);

    /**
     * Even entries are scaled by width and odd entries by height; for example, the ratio pair 0.1,
     * 0.5 on an 800 by 1000 context becomes 80, 500.
     */
    protected void createCache() {
        if (_ratios.get()  != null) {
            int size = _ratios.get().length * 2;

            if (size > 0) {
                float[] cache = new float[size];

                int i = 0;
                boolean composeX = true;
                for (Float ratio : _ratios.get()) {
                    if (composeX) {
                        cache[i++] = ratio * getContext().getWidth();
                    } else {
                        cache[i++] = ratio * getContext().getHeight();
                    }

                    composeX = !composeX;
                }

                _cache.set(cache);
            }
        }
    }

    @Override
    public void setContext(DisplayContext context) {
        super.setContext(context);
        // Ratios are kept because they do not depend on the display size; only the pixel cache and
        // the rectangles depend on it.
        _cache.set(null);
        _enclosingRects = null;
    }

    private boolean assertValidRatio() {
        if (_ratios.get() != null) {
            for (float aRatio : _ratios.get()) {
                if(aRatio < 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public RectF[] getEnclosingRects() {
        if (_enclosingRects != null) {
            return _enclosingRects;
        }

        _enclosingRects = super.getEnclosingRects();
        return _enclosingRects;
    }

    @Override
    public boolean isValid() {
        return getExcerpt() != null && getExcerpt().isValid() && super.isValid();
    }
}
