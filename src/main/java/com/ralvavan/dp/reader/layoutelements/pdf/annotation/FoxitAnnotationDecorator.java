/*
 * Wraps a PDFTextAnnotation and passes drawing, computation, context, excerpt updates and helper
 * changes on to it, so decorators can be stacked around one text annotation. Enclosing rects come
 * from the wrapped annotation first. When it has none, they are worked out here from the excerpt
 * through the PDF text helper. Type checks through has walk the whole stack, and deepCopy rebuilds
 * the decorator around a copy of the wrapped annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Decorator for {@link FoxitTextAnnotation} and {@link PDFTextAnnotation}<br/>
 *
 */
public class FoxitAnnotationDecorator extends AnnotationDecorator<PDFTextAnnotation> implements PDFTextAnnotation
{

    /**
     * Text helper used only for the lazy rect computation in getEnclosingRects; setHelper replaces
     * it together with the wrapped annotation's helper.
     */
    protected PDFTextHelper _helper;

    /**
     * Constructor with the given {@link AnnotationDrawOptions}
     */
    public FoxitAnnotationDecorator(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions options, AnnotationTypeEnum type)
    {
        super(annotation, options, type);
        _helper = helper;
        _option = options;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (_annotation != null) {
            _annotation.draw(canvas);
        }

    }

    @Override
    public boolean has(Class decoratorClass)
    {
        // isInstance also matches superclasses and interfaces of this decorator, so
        // has(FoxitAnnotationDecorator.class) is true for any subclass at any depth of the stack.
        if (decoratorClass.isInstance(this)) {
            return true;
        }

        return _annotation.has(decoratorClass);
    }

    @Override
    public boolean compute(boolean force)
    {
        // With nothing wrapped this reports success, so refresh in the overlay never discards or
        // reloads because of this decorator alone.
        return _annotation != null ? _annotation.compute(force) : true;
    }


    @Override
    public long getOrderingPosition()
    {
        // Fixed value for every instance, whatever the wrapped annotation reports.
        return -1;
    }


    @Override
    public PDFTextAnnotation getOriginal()
    {
        return _annotation.getOriginal();
    }

    public Annotation getAnnotation()
    {
        return _annotation;
    }

    public PDFTextHelper getHelper()
    {
        return _helper;
    }

    @Override
    public TextExcerpt getExcerpt()
    {
        return _annotation.getExcerpt();
    }

    @Override
    public DisplayContext getContext()
    {
        return _annotation.getContext();
    }

    @Override
    public void setContext(DisplayContext context)
    {
        if (_annotation != null) {
            _annotation.setContext(context);
        }
    }

    @Override
    public void update(TextExcerpt excerpt, DisplayContext context)
    {
        if (_annotation != null) {
            _annotation.update(excerpt, context);
        }
    }

    @Override
    public RectF[] getEnclosingRects()
    {
        RectF[] r = _annotation != null ? _annotation.getEnclosingRects() : null;

        // Rects are computed lazily only when the wrapped annotation returned null and either
        // UI-thread computing is allowed or the call runs off the main looper. For example, a
        // main-thread call with computing not allowed returns null.
        if (r == null && (_allowUIThreadComputing || !Looper.getMainLooper().equals(Looper.myLooper()))) {
            // LazyLoading
            if (getExcerpt() != null && getExcerpt().isValid()) {
                if (_helper != null && _helper.isReady(getContext())) {
                    // Pushing the annotation's context and popping it right after keeps the
                    // helper's context stack balanced around the single computation.
                    _helper.pushContext(getContext());
                    r = _helper.getExcerptSurroundingRectF(_annotation.getExcerpt());
                    _helper.popContext();
                }
            }
        }

        return r;
    }

    @Override
    public PDFTextAnnotation getDecorated()
    {
        return _annotation;
    }

    @Override
    public void setAnnotation(PDFTextAnnotation annotation)
    {
        super.setAnnotation(annotation);
        // Updates the field that every forwarding method here reads, so they all follow the new
        // annotation.
        _annotation = annotation;
    }

    @Override
    public String getAnnotationId()
    {
        return super.getAnnotationId();
    }

    @Override
    public PDFTextAnnotation remove(Class<? extends AnnotationDecorator> decoratorClass)
    {
        return (PDFTextAnnotation) super.remove(decoratorClass);
    }

    @Override
    public void setHelper(PDFTextHelper helper)
    {
        if (_annotation != null) {
            _annotation.setHelper(helper);
        }
        this._helper = helper;
    }

    @Override
    public PDFTextAnnotation deepCopy()
    {
        PDFTextAnnotation copy = (_annotation != null) ? _annotation.deepCopy() : null;
        AnnotationDrawOptions option = getDrawOption().deepCopy();
        // The copy keeps this decorator's helper and type; a decorator with nothing wrapped yields
        // a copy that also wraps null.
        return new FoxitAnnotationDecorator(copy, _helper, option, getType());
    }

    @Override
    public PointF[] getSelectionPoints()
    {
        return _annotation != null ? _annotation.getSelectionPoints() : null;
    }

    @Override
    public void allowUIThreadComputing(boolean allow) {
        super.allowUIThreadComputing(allow);
    }
}
