/*
 * Defines how selection and annotation code works with one page's text. Text is addressed by
 * character index into the page's full text: points become indexes through getCharIndex, and
 * indexes give characters, words, line bounds and character boxes. Rectangles and points are
 * converted between PDF page space and device space in both directions. Display contexts are
 * pushed and popped, and isReady tells whether a given context can be used yet.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Reads the text of a PDF page and maps between page and device coordinates.
 */
public interface PDFTextHelper {
    String getText(int startIndex, int length);

    String getFullText(boolean refresh);

    String getFullText();

    int getCharIndex(PointF point);

    int getCharIndex(PointF point, int rangeX, int rangeY);

    Character getCharAtPos(int index);

    Character getCharAtPos(PointF point);

    TextExcerpt getWord(int index);

    TextExcerpt getWord(PointF point);

    int getTextLength();

    int getLineLastIndexFor(int index);

    int getLineStartIndexFor(int index);

    TextExcerpt getExcerpt(PointF topLeft, PointF bottomRight);

    RectF[] getExcerptSurroundingRectF(TextExcerpt selection);

    SegmentHelper.Segment[] getSegments(Rect rect);

    RectF convertRectFFromDeviceToPage(RectF rect);

    RectF convertRectFFromPageToDevice(RectF rect);

    PointF convertFromPDFToDevicePosition(PointF point);

    PointF convertFromDeviceToPDFPosition(PointF point);

    RectF getCharBox(int index);

    int getDeviceWidth();

    int getDeviceHeight();

    int getPageNumber();

    void copyToClipboard(Context context, TextExcerpt excerpt);

    DisplayContext pushContext(DisplayContext context);

    DisplayContext popContext();

    DisplayContext getDisplayContext();

    boolean isReady(DisplayContext displayContext);
}
