/*
 * Keeps each file path, document, page, text page, bitmap and search in one static map under a new
 * int handle, so a handle of the wrong kind fails with parameterException, or with
 * IllegalArgumentException through must. Unlike the native library, no parse or render here ever
 * pauses or throws toBeContinuedException. The memory and library setup calls set up nothing. The
 * rotate, flags, clip and pause arguments are ignored, so every page is drawn and mapped unrotated
 * and whole.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SegmentHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.invalidLicenseException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native PDF library's Java API (EMBJavaSupport), which is not available here.
 * Only the members the reader calls; handles are ints as in the native library. Documents are
 * loaded, rendered and read through Apache PDFBox; the coordinate conversions are plain
 * arithmetic (page space has its origin at the bottom left, device space at the top left).
 * The licence call always refuses.
 */
public class EMBJavaSupport {

    /** A rectangle in floats; in page space top is above bottom. */
    public static class RectangleF extends android.graphics.RectF {

        public static RectangleF fromRectF(android.graphics.RectF rect) {
            RectangleF r = new RectangleF();
            r.set(rect);
            return r;
        }
    }

    /** A rectangle in ints. */
    public static class Rectangle {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class PointF {
        public float x;
        public float y;

        public PointF(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Point extends android.graphics.Point {

        public Point() {
        }

        public Point(int x, int y) {
            super(x, y);
        }
    }

    /** A loaded page. */
    private static class Page {
        PDDocument doc;
        int index;
        float width;
        float height;
    }

    /** A character of a page with its box in page space; generated separators have empty boxes. */
    private static class Char {
        char c;
        boolean generated;
        RectangleF box;
        float originX;
        float originY;
    }

    /** The text of a page, with the results of the last rectangle and segment counts. */
    private static class TextPage {
        Page page;
        List<Char> chars = new ArrayList<Char>();
        List<RectangleF> rects = new ArrayList<RectangleF>();
        List<SegmentHelper.Segment> segments = new ArrayList<SegmentHelper.Segment>();
    }

    /** A running search: the match indexes and the current one. */
    private static class Find {
        List<Integer> matches = new ArrayList<Integer>();
        int current = -1;
    }

    private static final Map<Integer, Object> HANDLES = new HashMap<Integer, Object>();
    private static int _lastHandle = 0;

    private static synchronized int put(Object o) {
        HANDLES.put(++_lastHandle, o);
        return _lastHandle;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(int handle, Class<T> type) throws parameterException {
        Object o = HANDLES.get(handle);
        if (!type.isInstance(o)) {
            throw new parameterException("bad handle " + handle);
        }
        return (T) o;
    }

    private static synchronized void release(int handle) {
        HANDLES.remove(handle);
    }

    /** get() for callers that declare no exception: a bad handle is a runtime fault. */
    private static <T> T must(int handle, Class<T> type) {
        try {
            return get(handle, type);
        } catch (parameterException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    // Library and licence

    public static void FSMemInitFixedMemory(int size) throws parameterException {
        if (size < 0) {
            throw new parameterException("negative memory size");
        }
    }

    public static void FSMemDestroyMemory() {
    }

    public static void FSInitLibrary(int hInstance) {
    }

    public static void FSDestroyLibrary() {
    }

    /** The licence is always refused. */
    public static void FSUnlock(String sn, String key) throws invalidLicenseException, parameterException {
        throw new invalidLicenseException("licence refused");
    }

    // Files and documents

    /** The stand-in reads plain files only: a protected part is refused. */
    public static void FPDFInitPdfDecrypt(byte[] decrypted, int offsetCrypted, int sizeCrypted, int sizeDecrypted)
            throws parameterException {
        if (decrypted == null || decrypted.length > 0 || sizeCrypted > 0) {
            throw new parameterException("protected PDF parts are not supported");
        }
    }

    public static int FSFileReadAlloc(String path) throws memoryException {
        if (path == null || !new File(path).isFile()) {
            throw new memoryException("cannot read " + path);
        }
        return put(path);
    }

    public static void FSFileReadRelease(int fileRead) {
        release(fileRead);
    }

    public static int FPDFDocLoad(int fileRead, String password) throws parameterException, errorException {
        String path = get(fileRead, String.class);
        try {
            return put(PDDocument.load(new File(path), password));
        } catch (IOException e) {
            throw new errorException(e.getMessage());
        }
    }

    public static int FPDFDocGetPageCount(int doc) throws parameterException, memoryException {
        return get(doc, PDDocument.class).getNumberOfPages();
    }

    public static void FPDFDocClose(int doc) throws parameterException {
        PDDocument document = get(doc, PDDocument.class);
        release(doc);
        try {
            document.close();
        } catch (IOException e) {
            throw new parameterException(e.getMessage());
        }
    }

    // Pages

    public static int FPDFPageLoad(int doc, int index) throws parameterException {
        PDDocument document = get(doc, PDDocument.class);
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new parameterException("bad page index " + index);
        }
        Page page = new Page();
        page.doc = document;
        page.index = index;
        PDRectangle box = document.getPage(index).getCropBox();
        page.width = box.getWidth();
        page.height = box.getHeight();
        return put(page);
    }

    /** PDFBox parses when it renders or reads text, so this only checks the page. */
    public static void FPDFPageStartParse(int page, int textOnly, int pause)
            throws memoryException, parameterException, statusException, toBeContinuedException {
        get(page, Page.class);
    }

    public static void FPDFPageClose(int page) throws parameterException {
        get(page, Page.class);
        release(page);
    }

    public static float FPDFPageGetSizeX(int page) {
        return must(page, Page.class).width;
    }

    public static float FPDFPageGetSizeY(int page) {
        return must(page, Page.class).height;
    }

    // Rendering

    /**
     * Renders the page scaled to sizeX x sizeY with its top left at (startX, startY) of the bitmap,
     * over a white background of the given alpha.
     */
    public static void FPDFRenderPageStartWithBitmap(Bitmap bitmap, int page, int startX, int startY, int sizeX,
            int sizeY, int rotate, int flags, Rectangle clip, int pause, int alpha)
            throws memoryException, parameterException, errorException, toBeContinuedException, statusException {
        BufferedImage image = render(get(page, Page.class), bitmap.getWidth(), bitmap.getHeight(), startX, startY,
                sizeX, sizeY, alpha);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static BufferedImage render(Page page, int width, int height, int startX, int startY, int sizeX,
            int sizeY, int alpha) throws memoryException, errorException {
        BufferedImage image;
        try {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } catch (OutOfMemoryError e) {
            throw new memoryException(e.getMessage());
        }
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(new Color(255, 255, 255, alpha));
            g.clearRect(0, 0, width, height);
            g.translate(startX, startY);
            g.setBackground(new Color(255, 255, 255, alpha));
            new PDFRenderer(page.doc).renderPageToGraphics(page.index, g, sizeX / page.width, sizeY / page.height);
        } catch (IOException e) {
            throw new errorException(e.getMessage());
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * The format, buffer and stride are ignored here. The pixels always live in a fresh int array
     * of ARGB values, with the size kept beside it, unlike the native library, which lays the
     * bitmap out by them. Writes into the caller's buffer therefore never reach the bitmap, and
     * FSBitmapGetBuffer hands back a new copy.
     */
    public static int FSBitmapCreate(int width, int height, int format, byte[] buffer, int stride)
            throws memoryException, parameterException {
        if (width <= 0 || height <= 0) {
            throw new parameterException("bad bitmap size");
        }
        return put(new int[][] { new int[width * height], { width, height } });
    }

    public static void FSBitmapFillColor(int dib, int argb) throws parameterException {
        java.util.Arrays.fill(get(dib, int[][].class)[0], argb);
    }

    public static void FPDFRenderPageStart(int dib, int page, int startX, int startY, int sizeX, int sizeY,
            int rotate, int flags, Rectangle clip, int pause)
            throws memoryException, parameterException, errorException, toBeContinuedException, statusException {
        int[][] bmp = get(dib, int[][].class);
        int w = bmp[1][0];
        int h = bmp[1][1];
        BufferedImage image = render(get(page, Page.class), w, h, startX, startY, sizeX, sizeY, 0);
        BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        target.setRGB(0, 0, w, h, bmp[0], 0, w);
        Graphics2D g = target.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        target.getRGB(0, 0, w, h, bmp[0], 0, w);
    }

    /** @return the pixels as bytes in B, G, R, A order */
    public static byte[] FSBitmapGetBuffer(int dib) throws parameterException {
        int[] pixels = get(dib, int[][].class)[0];
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            bytes[i * 4] = (byte) pixels[i];
            bytes[i * 4 + 1] = (byte) (pixels[i] >> 8);
            bytes[i * 4 + 2] = (byte) (pixels[i] >> 16);
            bytes[i * 4 + 3] = (byte) (pixels[i] >> 24);
        }
        return bytes;
    }

    // Coordinates (rotation 0)

    private static float toDeviceX(Page p, int startX, int sizeX, float x) {
        return startX + x * sizeX / p.width;
    }

    private static float toDeviceY(Page p, int startY, int sizeY, float y) {
        return startY + (p.height - y) * sizeY / p.height;
    }

    private static float toPageX(Page p, int startX, int sizeX, float x) {
        return (x - startX) * p.width / sizeX;
    }

    private static float toPageY(Page p, int startY, int sizeY, float y) {
        return p.height - (y - startY) * p.height / sizeY;
    }

    public static void FPDFPagePageToDeviceRectF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
            RectangleF rect) {
        Page p = must(page, Page.class);
        rect.set(toDeviceX(p, startX, sizeX, rect.left), toDeviceY(p, startY, sizeY, rect.top),
                toDeviceX(p, startX, sizeX, rect.right), toDeviceY(p, startY, sizeY, rect.bottom));
    }

    public static void FPDFPageDeviceToPageRectF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
            RectangleF rect) {
        Page p = must(page, Page.class);
        rect.set(toPageX(p, startX, sizeX, rect.left), toPageY(p, startY, sizeY, rect.top),
                toPageX(p, startX, sizeX, rect.right), toPageY(p, startY, sizeY, rect.bottom));
    }

    public static void FPDFPageDeviceToPageRect(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
            Rectangle rect) throws parameterException {
        Page p = get(page, Page.class);
        int left = Math.round(toPageX(p, startX, sizeX, rect.left));
        int top = Math.round(toPageY(p, startY, sizeY, rect.top));
        int right = Math.round(toPageX(p, startX, sizeX, rect.right));
        int bottom = Math.round(toPageY(p, startY, sizeY, rect.bottom));
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    public static void FPDFPageDeviceToPagePointF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
            PointF point) throws parameterException {
        Page p = get(page, Page.class);
        point.x = toPageX(p, startX, sizeX, point.x);
        point.y = toPageY(p, startY, sizeY, point.y);
    }

    public static void FPDFPagePageToDevicePointF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
            PointF point) {
        Page p = must(page, Page.class);
        point.x = toDeviceX(p, startX, sizeX, point.x);
        point.y = toDeviceY(p, startY, sizeY, point.y);
    }

    public static void FPDFPagePageToDevicePoint(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
            Point point) {
        Page p = must(page, Page.class);
        point.set(Math.round(toDeviceX(p, startX, sizeX, point.x)), Math.round(toDeviceY(p, startY, sizeY, point.y)));
    }

    // Text

    /** Reads the page's characters with PDFBox; word and line breaks become ' ' and "\r\n". */
    public static int FPDFTextLoadPage(int page) throws parameterException, errorException {
        final Page p = get(page, Page.class);
        final TextPage textPage = new TextPage();
        textPage.page = p;
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition t : positions) {
                        for (char c : t.getUnicode().toCharArray()) {
                            Char ch = new Char();
                            ch.c = c;
                            ch.originX = t.getXDirAdj();
                            ch.originY = p.height - t.getYDirAdj();
                            ch.box = new RectangleF();
                            ch.box.set(ch.originX, ch.originY + t.getHeightDir(), ch.originX + t.getWidthDirAdj(),
                                    ch.originY);
                            textPage.chars.add(ch);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    generated(' ');
                }

                @Override
                protected void writeLineSeparator() {
                    generated('\r');
                    generated('\n');
                }

                private void generated(char c) {
                    Char ch = new Char();
                    ch.c = c;
                    ch.generated = true;
                    ch.box = new RectangleF();
                    if (!textPage.chars.isEmpty()) {
                        Char last = textPage.chars.get(textPage.chars.size() - 1);
                        ch.box.set(last.box.right, last.box.top, last.box.right, last.box.bottom);
                        ch.originX = last.box.right;
                        ch.originY = last.originY;
                    }
                    textPage.chars.add(ch);
                }
            };
            stripper.setStartPage(p.index + 1);
            stripper.setEndPage(p.index + 1);
            stripper.getText(p.doc);
        } catch (IOException e) {
            throw new errorException(e.getMessage());
        }
        // the stripper ends the page with a line break
        while (!textPage.chars.isEmpty() && textPage.chars.get(textPage.chars.size() - 1).generated) {
            textPage.chars.remove(textPage.chars.size() - 1);
        }
        return put(textPage);
    }

    public static void FPDFTextCloseTextPage(int textPage) {
        release(textPage);
    }

    public static int FPDFTextCountChars(int textPage) throws parameterException {
        return get(textPage, TextPage.class).chars.size();
    }

    /** @return the character codes of the whole page */
    public static long[] FPDFTextGetUnicodeArray(int textPage) throws parameterException {
        List<Char> chars = get(textPage, TextPage.class).chars;
        long[] codes = new long[chars.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = chars.get(i).c;
        }
        return codes;
    }

    public static long FPDFTextGetUnicode(int textPage, int index) {
        return must(textPage, TextPage.class).chars.get(index).c;
    }

    public static String FPDFTextGetText(int textPage, int start, int count) {
        List<Char> chars = must(textPage, TextPage.class).chars;
        StringBuilder text = new StringBuilder();
        for (int i = Math.max(0, start); i < chars.size() && (count < 0 || i < start + count); i++) {
            text.append(chars.get(i).c);
        }
        return text.toString();
    }

    public static void FPDFTextGetCharBoxF(int textPage, int index, RectangleF box) {
        box.set(must(textPage, TextPage.class).chars.get(index).box);
    }

    public static void FPDFTextGetCharOrigin(int textPage, int index, Point origin) {
        Char c = must(textPage, TextPage.class).chars.get(index);
        origin.set(Math.round(c.originX), Math.round(c.originY));
    }

    /**
     * @return the character at the page point, else the nearest one within the tolerances, else -1
     */
    public static int FPDFTextGetCharIndexAtPos(int textPage, float x, float y, int toleranceX, int toleranceY) {
        List<Char> chars = must(textPage, TextPage.class).chars;
        int found = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < chars.size(); i++) {
            Char c = chars.get(i);
            if (c.generated) {
                continue;
            }
            float dx = Math.max(0, Math.max(c.box.left - x, x - c.box.right));
            float dy = Math.max(0, Math.max(c.box.bottom - y, y - c.box.top));
            if (dx <= toleranceX && dy <= toleranceY && dx + dy < best) {
                best = dx + dy;
                found = i;
            }
        }
        return found;
    }

    /**
     * Counts the rectangles around the characters start to start + count - 1 (count -1: to the end),
     * one per run on a line; FPDFTextGetRect reads them.
     */
    public static int FPDFTextCountRects(int textPage, int start, int count) {
        TextPage tp = must(textPage, TextPage.class);
        tp.rects.clear();
        RectangleF current = null;
        int end = count < 0 ? tp.chars.size() : Math.min(tp.chars.size(), start + count);
        for (int i = Math.max(0, start); i < end; i++) {
            Char c = tp.chars.get(i);
            if (c.generated) {
                current = null;
                continue;
            }
            if (current != null && c.box.bottom < current.top && c.box.top > current.bottom) {
                current.set(Math.min(current.left, c.box.left), Math.max(current.top, c.box.top),
                        Math.max(current.right, c.box.right), Math.min(current.bottom, c.box.bottom));
            } else {
                current = new RectangleF();
                current.set(c.box);
                tp.rects.add(current);
            }
        }
        return tp.rects.size();
    }

    /** @return a copy of a rectangle of the last FPDFTextCountRects */
    public static RectangleF FPDFTextGetRect(int textPage, int rectIndex) {
        return RectangleF.fromRectF(must(textPage, TextPage.class).rects.get(rectIndex));
    }

    /**
     * Counts the runs of characters whose boxes meet the page rectangle; FPDFTextGetBoundedSegment
     * reads them.
     */
    public static int FPDFTextCountBoundedSegments(int textPage, Rectangle rect) throws parameterException {
        TextPage tp = get(textPage, TextPage.class);
        float left = Math.min(rect.left, rect.right);
        float right = Math.max(rect.left, rect.right);
        float bottom = Math.min(rect.top, rect.bottom);
        float top = Math.max(rect.top, rect.bottom);
        tp.segments.clear();
        SegmentHelper.Segment segment = null;
        for (int i = 0; i < tp.chars.size(); i++) {
            RectangleF box = tp.chars.get(i).box;
            boolean inside = !tp.chars.get(i).generated && box.left <= right && box.right >= left
                    && box.bottom <= top && box.top >= bottom;
            if (!inside) {
                segment = null;
            } else if (segment == null) {
                segment = new SegmentHelper.Segment();
                segment.index = i;
                segment.length = 1;
                tp.segments.add(segment);
            } else {
                segment.length++;
            }
        }
        return tp.segments.size();
    }

    public static void FPDFTextGetBoundedSegment(int textPage, int index, SegmentHelper.Segment segment)
            throws parameterException {
        List<SegmentHelper.Segment> segments = get(textPage, TextPage.class).segments;
        if (index < 0 || index >= segments.size()) {
            throw new parameterException("bad segment index " + index);
        }
        segment.index = segments.get(index).index;
        segment.length = segments.get(index).length;
    }

    // Search

    /** Starts a case-insensitive search; the first FPDFTextFindNext moves to the first match. */
    public static int FPDFTextFindStart(int textPage, String what, long flags, int startIndex) {
        String text = FPDFTextGetText(textPage, 0, -1).toLowerCase(Locale.ROOT);
        Find find = new Find();
        if (what != null && what.length() > 0) {
            String w = what.toLowerCase(Locale.ROOT);
            for (int i = text.indexOf(w, Math.max(0, startIndex)); i >= 0; i = text.indexOf(w, i + 1)) {
                find.matches.add(i);
            }
        }
        return put(find);
    }

    /** @return 1 when it moved to a next match, else 0 */
    public static int FPDFTextFindNext(int find) {
        Find f = must(find, Find.class);
        if (f.current + 1 < f.matches.size()) {
            f.current++;
            return 1;
        }
        f.current = f.matches.size();
        return 0;
    }

    /** @return the index of the current match, or -1 */
    public static int FPDFTextGetSchResultIndex(int find) {
        Find f = must(find, Find.class);
        return f.current >= 0 && f.current < f.matches.size() ? f.matches.get(f.current) : -1;
    }

    public static int FPDFTextFindClose(int find) {
        release(find);
        return 0;
    }
}
