/*
 * Builds the paint settings for highlight, underline and cross-out, and wraps a text annotation in
 * the matching decorator only when that decorator is not already present. The constructor gives
 * underline and cross-out a red, 2-pixel stroke paint, and gives underline a margin of 2.
 * Highlight starts with the very same options object as the defaults. `getDefaultOptions` builds a
 * fresh blue fill on each call instead of returning the stored one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

public class DefaultAnnotationDecorator implements AnnotationEnhancer {

    /**
     * The highlight colours use alpha 140 (128 for yellow) out of 255, so they are
     * semi-transparent.
     */
    public static final int BLUE = Color.argb(140, 115, 205, 255);
    public static final int GREEN = Color.argb(140, 195, 255, 75);
    public static final int PINK = Color.argb(140, 255, 160, 230);
    public static final int GREY = Color.argb(140, 119, 136, 153);
    public static final int TRANSPARENT = Color.argb(255, 0, 0, 0);
    public static final int YELLOW = Color.argb(128, 255, 255, 101);
    public static final int DEFAULT = DefaultAnnotationDecorator.BLUE;

    /**
     * Field initialisers run before the constructor body, so this is already set when the
     * constructor assigns it to the highlight options.
     */
    private AnnotationDrawOptions _defaultOptions = createDefault();

    private AnnotationDrawOptions _underlineOptions;

    private AnnotationDrawOptions _crossOutOptions;

    private AnnotationDrawOptions _highlightOptions;

    public DefaultAnnotationDecorator() {
        Paint crossOutPaint = new Paint();
        crossOutPaint.setColor(Color.argb(255, 255, 0, 0));
        crossOutPaint.setStyle(Paint.Style.STROKE);
        crossOutPaint.setStrokeWidth(2f);
        Paint underlinePaint = new Paint();
        underlinePaint.setColor(Color.argb(255, 255, 0, 0));
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setStrokeWidth(2f);

        _underlineOptions = new AnnotationDrawOptions(underlinePaint);
        // `FoxitTextUnderline` adds this margin to each rectangle's bottom edge, so the line sits
        // 2 units below the text.
        _underlineOptions.setMargin(2);
        _crossOutOptions = new AnnotationDrawOptions(crossOutPaint);

        // Both fields point to one object: changing its paint changes both, but a later
        // `set_defaultOptions` does not change the highlight options.
        _highlightOptions = _defaultOptions;
    }

    @Override
    public PDFTextAnnotation hilghlight(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option) {
        // The `has` check stops a second highlight from being stacked on the same annotation;
        // otherwise the input is returned unchanged. The decorator uses the `option` argument, not
        // the stored options.
        if (!annotation.has(FoxitTextHighlight.class)) {
            annotation = new FoxitTextHighlight(annotation, helper, option);
        }
        return annotation;
    }

    @Override
    public PDFTextAnnotation underline(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option) {

        if (!annotation.has(FoxitTextUnderline.class)) {
            annotation = new FoxitTextUnderline(annotation, helper, option);
        }

        return annotation;
    }

    @Override
    public PDFTextAnnotation crossOut(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option) {
        if (!annotation.has(FoxitTextCrossOut.class)) {
            annotation = new FoxitTextCrossOut(annotation, helper, option);
        }
        return annotation;
    }

    @Override
    public AnnotationDrawOptions getDefaultOptions() {
        // A new instance each call, so a caller that changes it does not touch `_defaultOptions`.
        return createDefault();
    }

    private AnnotationDrawOptions createDefault() {
        Paint highlightPaint = new Paint();
        highlightPaint.setColor(BLUE);
        highlightPaint.setStyle(Paint.Style.FILL);
        return new AnnotationDrawOptions(highlightPaint);
    }

    public AnnotationDrawOptions getHighlightOptions() {
        return _highlightOptions;
    }

    public void set_highlightOptions(AnnotationDrawOptions options) {
        this._highlightOptions = options;
    }

    public AnnotationDrawOptions getCrossOutOptions() {
        return _crossOutOptions;
    }

    public void set_crossOutOptions(AnnotationDrawOptions options) {
        this._crossOutOptions = options;
    }

    public AnnotationDrawOptions get_defaultOptions() {
        return _defaultOptions;
    }

    public void set_defaultOptions(AnnotationDrawOptions _defaultOptions) {
        this._defaultOptions = _defaultOptions;
    }

    public AnnotationDrawOptions getUnderlineOptions() {
        return _underlineOptions;
    }

    public void set_underlineOptions(AnnotationDrawOptions options) {
        this._underlineOptions = options;
    }

}
