/*
 * Draws a text highlight as filled rectangles and keeps two cached forms of them: `_cache` holds
 * the rectangles that are painted, and `_ratios` holds the values that `AnnotationDrawingHelper`
 * derives from the display context's bounds. `draw` calls `compute`, which fills the cache through
 * `getEnclosingRects`. That method first tries to rebuild the rectangles from the stored ratios
 * and the current bounds, and otherwise takes the superclass rectangles and derives ratios from
 * them. `setContext` clears only the cache, so the ratios survive and the rectangles are rebuilt
 * for the new context, while `update` clears both.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Foxit implementation of TextHighlight.
 * 
 * @see FoxitAnnotationDecorator
 */
public class FoxitTextHighlight extends FoxitAnnotationDecorator {

    /**
     * Rectangles handed to the canvas; null means not yet computed or invalidated by a context or
     * excerpt change.
     */
    private AtomicReference<RectF[]> _cache = new AtomicReference<RectF[]>(null);

    /**
     * Values derived from the context bounds; kept across `setContext` so the rectangles can be
     * rebuilt from the new bounds.
     */
    private AtomicReference<RectF[]> _ratios = new AtomicReference<RectF[]>(null);

    public FoxitTextHighlight(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option) {
        super(annotation, helper, option, AnnotationTypeEnum.HIGHLIGHT);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base drawing runs first, so the highlight rectangles are painted over it.
        super.draw(canvas);
        compute(false);
        if (_cache.get() != null) {
            for (RectF rect : _cache.get()) {
                canvas.drawRect(rect, _option.getPaint());
            }
        }
    }

    @Override
    public boolean compute(boolean force) {
        super.compute(force);
        if (_cache.get() == null || force) {
            // The cache must be cleared before the call because `getEnclosingRects` returns a
            // non-null cache as is, so without this a forced recompute would change nothing.
            _cache.set(null);
            _cache.set(getEnclosingRects());
        }
        return _cache.get() != null;
    }

    @Override
    public RectF[] getEnclosingRects() {
        if (_cache.get() != null) {
            return _cache.get();

        } else {
            // Ratios are tried first; if converting them yields null, the code falls through to
            // the superclass rectangles.
            if (_ratios.get() != null) {
                _cache.set(AnnotationDrawingHelper.getRectFromRatios(getContext().getBounds(), _ratios.get()));
                if (_cache.get() != null)
                    return _cache.get();
            }
            // When ratios have to be derived here, they are taken from these superclass rectangles
            // and the current bounds.
            _cache.set(super.getEnclosingRects());
            if (_cache.get() == null)
                return null;
            _ratios.set(AnnotationDrawingHelper.getRatiosFrom(getContext().getBounds(), _cache.get()));
            return _cache.get();
        }
    }

    public RectF[] getRatios() {
        return _ratios.get();
    }

    public void setRatios(RectF... ratios) {
        _ratios.set(ratios);
    }

    @Override
    public void update(TextExcerpt excerpt, DisplayContext context) {
        super.update(excerpt, context);
        // A new excerpt invalidates both the rectangles and the ratios derived from the old text.
        _cache.set(null);
        _ratios.set(null);
    }

    public void setCache(RectF... cache) {
        _cache.set(cache);
    }

    @Override
    public void setContext(DisplayContext context) {
        super.setContext(context);
        // Only the cache is cleared, so the next `getEnclosingRects` rebuilds the rectangles from
        // the kept ratios against the new bounds.
        _cache.set(null);
    }

    /**
     * Returns false when no ratios are stored, or when any rectangle has a negative side or a
     * width or height of zero or less. For example, left 0.2 and right 0.2 gives width 0 and so
     * false; an empty array gives true.
     */
    private boolean assertValidRatio() {
        if (_ratios.get() != null) {
            for (RectF r : _ratios.get()) {
                if (r.left < 0)
                    return false;
                if (r.top < 0)
                    return false;
                if (r.right < 0)
                    return false;
                if (r.bottom < 0)
                    return false;

                if ((r.right - r.left) <= 0)
                    return false;
                if ((r.bottom - r.top) <= 0)
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public FoxitTextHighlight deepCopy() {
        PDFTextAnnotation annotation = _annotation != null ? _annotation.deepCopy() : null;
        FoxitTextHighlight decorator = new FoxitTextHighlight(annotation, _helper, _option.deepCopy());
        // `Arrays.copyOf` makes new arrays, but the `RectF` elements in them are the same objects
        // as in the source.
        if (_cache.get() != null) {
            decorator.setCache(Arrays.copyOf(_cache.get(), _cache.get().length));
        }
        if (_ratios.get() != null) {
            decorator.setRatios(Arrays.copyOf(_ratios.get(), _ratios.get().length));
        }
        // Identity and date fields are set on the copy one by one after construction.
        decorator.setId(getId());
        decorator.setUserId(getUserId());
        decorator.setIssueId(getIssueId());
        decorator.setAnnotationId(getAnnotationId());
        decorator.setCreationDate(getCreationDate());
        decorator.setModificationDate(getModificationDate());
        return decorator;
    }

    @Override
    public boolean isValid() {
        // The `&&` short-circuits, so a null excerpt returns false without calling its `isValid`.
        return (getExcerpt() != null && getExcerpt().isValid()) && super.isValid();
    }
}
