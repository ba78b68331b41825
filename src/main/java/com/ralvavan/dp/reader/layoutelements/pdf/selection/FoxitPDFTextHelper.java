package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Text access for one PDF page through the PDF library. It keeps a stack of display contexts, and
 * the top one is the current page. Extracted text is cached per page URI.
 */
public class FoxitPDFTextHelper implements PDFTextHelper
{
    
    private static final String PDF_SELECTION_CLIPBOARD_LABEL = "pdf_selection";
    private PdfContainerNewLib _textDoc;
    private String _fullText;
    
    /** Indicate whether the exctracted text should be refreshed from the pdf document o the cached one should be used*/
    private boolean _refresh;

    /** All displaying contexts for this helper */
    private Stack<DisplayContext> _storedContexts;
    
    private Lock computingLock;
    
    private Condition doneComputing;
    private Map<String, FoxitPDFTextHolder> _cache;

    
    public FoxitPDFTextHelper(PdfContainerNewLib textDoc, DisplayContext displayContext) 
    {
        computingLock = new ReentrantLock();
        doneComputing = computingLock.newCondition();
        this._textDoc = textDoc;
        this._refresh = true;
        this._storedContexts = new Stack<DisplayContext>();
        _cache = new HashMap<String, FoxitPDFTextHolder>();
        pushContext(displayContext);
    }
    
    @Override
    public String getText(int startIndex, int length)
    {
        //Check about text length
        String fullText = getFullText(true);
        // Returns null when the range runs past the end; with 10 chars, start 8 and length 3 gives
        // 11 > 10, so null. This call always re-extracts the text because refresh is true.
        if (fullText == null || length < 0 || fullText.length() < startIndex + length)
            return null;
        else
            return fullText.substring(startIndex, startIndex + length);
    }
    
    private FoxitPDFTextHolder getCachedText(DisplayContext context)
    {
        FoxitPDFTextHolder textholder = null;
        if(context != null)
        {
            String uri = context.getURI();
            if(_cache.containsKey(uri))
            {
                textholder = _cache.get(uri);
            }
        }
        return textholder;
    }
    
    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper#getFullText(boolean)
     */
    @Override
    public String getFullText(boolean refresh) 
    {
        // The flag is cleared by getFullText once the text has been reloaded, so it applies to
        // this call only.
        _refresh = refresh;
        return getFullText();
    }
    
    
    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper#getFullText()
     */
    @Override
    public String getFullText() {
        //Refresh when asked or when no text is known yet
        if(_refresh || _fullText == null || _fullText.length() == 0) 
        {
            //Try to retrieve the fulltext from pdf lib.
            _fullText = refreshFullText();
            _refresh = false;
        } 
        return _fullText;
    }

    private String refreshFullText()
    {
        String fullString = null;
        if (getDisplayContext() != null) 
        {
        	
            FoxitPDFTextHolder textHolder = getCachedText(getDisplayContext());
            
            // Extraction only runs when the document opened in the library is this context's file.
            // Otherwise the holder stays null and the text comes back empty.
            if (textHolder == null && isReady(getDisplayContext())) {
                
                final FoxitPDFTextHolder textholder = new FoxitPDFTextHolder(0, null, null);
                // This blocks until the PDF thread has filled the holder.
                computeOnPdfThreadAndGetResult(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        //Compute through pdf thread
                        _textDoc.getTextInfo(getDisplayContext().getPagetNumber(), textholder);
                        return null;
                    }
                }, getDisplayContext().getPdfPath());
                
                textHolder = textholder;
            }
            
            if (textHolder == null) {
                // Nothing is cached in this case, so a later refresh can still extract the real
                // text.
                fullString = "";
            } else {
                // The first holder stored for a URI is kept; later ones for the same page are
                // never put in the cache.
                if (getDisplayContext().getURI() != null && !_cache.containsKey(getDisplayContext().getURI()))
                {
                    _cache.put(getDisplayContext().getURI(), textHolder);
                }
                fullString = textHolder.getWholeText();
            }
        }
        
        return fullString;
    }

    @Override
    public int getCharIndex(PointF point) {
        //We need to convert this position from device to pdf
        convertFromDeviceToPDFPosition(point);
        return _textDoc.getCharIndex(getDisplayContext().getPagetNumber(), point);
    }

    @Override
    public int getCharIndex(PointF point, int rangeX, int rangeY) {
        //We need to convert this position from device to pdf
        convertFromDeviceToPDFPosition(point);
        return _textDoc.getCharIndex(getDisplayContext().getPagetNumber(), point, rangeX, rangeY);
    }

    @Override
    public Character getCharAtPos(int index) {
        Character result = null;
        // Returns null for a negative index or one beyond the text.
        if (index >= 0 && getFullText() != null && getFullText().length() > index) {
            char c = getFullText().charAt(index);
            result = Character.valueOf(c);
        }
        
        return result;
    }

    @Override
    public Character getCharAtPos(PointF point) {
        return getCharAtPos(getCharIndex(point));
    }

    @Override
    public TextExcerpt getWord(int index) {
        TextExcerpt wordExcerpt = null;
        
        if (index >= 0)
        {
            String fullString = getFullText();
            if (fullString != null && fullString.length() != 0) 
            {
                // With "ab cd" and index 4, start is 3 and end is 4, giving "cd". An index sitting
                // on a space spans both neighbouring words: index 2 gives "ab cd".
                int startIndex = getWordStartingIndex(index, fullString);
                int endIndex = getWordEndingIndex(index, fullString);
                
                String word = fullString.substring(startIndex, endIndex +1);
                wordExcerpt = new FoxitTextExcerpt(startIndex, endIndex, word);
            }
        }
        
        return wordExcerpt;
        
    }

    @Override
    public TextExcerpt getWord(PointF point) {
        return getWord(getCharIndex(point));
    }

    @Override
    public int getTextLength() {
        return ((getFullText() != null) ? getFullText().length() : 0);
    }

    @Override
    public int getLineLastIndexFor(int index) {
        return getLineLastCharactereIndex(getFullText(), index);
    }
    
    @Override
    public int getLineStartIndexFor(int index) {
        return getLineStartCharactereIndex(getFullText(), index);
    }
    
    /**
     * Retrieve the last textual caracter index of the line
     * @param text  the text to look into.
     * @param index the index to check around for caracter bounds.
     * @return -1 if the index is out of the text bounds
     */
    public int getLineLastCharactereIndex(String text, int index)
    {
        int res = -1;
        //Check we're in text bounds
        if(index >= 0 && index < text.length())
        {
            //A line separator (other than the first char) is returned as is,
            //otherwise we walk right up to the char before the next line separator
            res = index;
            // With "ab\ncd" and index 0, the walk stops at the '\n' and returns 1. Index 2 is a
            // separator past the first char, so 2 is returned.
            if(!isCharLineSeparator(text.charAt(index)) || index <= 0)
            {
                do
                {
                    index++;
                }
                while(index < text.length() && !isCharLineSeparator(text.charAt(index)));
                res = index - 1;
            }
        }
        return res;
    }
    
    /**
     * Retrieve the index of the first character of the word around the given index
     * @param i     the index to check around.
     * @param text  the text to look into.
     * @return the word starting index
     */
    public int getWordStartingIndex(int i, String text)
    {
        int index = i;
        
        while(--index >= 0)
        {
            if(Character.isWhitespace(text.charAt(index)))
            {
                break;
            }
        }
        
        return index + 1;
    }
    
    /**
     * Retrieve the index of the last character of the word around the given index
     * @param i     the index to check around.
     * @param text  the text to look into.
     * @return the word ending index
     */
    public int getWordEndingIndex(int i, String text)
    {
        int index = i;
        
        while(++index < text.length())
        {
            if(Character.isWhitespace(text.charAt(index)))
            {
                break;
            }
        }
        
        return --index;
    }
    
    /**
     * Retrieve the first textual caracter index of the line
     * @param text  the text to look into.
     * @param index the index to check around for caracter bounds.
     * @return -1 if the index is out of the text bounds
     */
    public int getLineStartCharactereIndex(String text, int index)
    {
        int result = -1;
        //Check we're in text bounds
        if(index >= 0 && index < text.length())
        {
            //Skip the line separators left of the current index
            while(isCharLineSeparator(text.charAt(index)) && index > 0){index --;}
            
            //Once we got the text part, recheck for the charcters
            while(--index >= 0)
            {
                if(isCharLineSeparator(text.charAt(index)))
                {
                    break;
                }
            }
            result = ++index;
        }
        return result;
    }
    
    /**
     * Indicates whether the char provided can be considered as a carriage return
     * @param c the char to test
     * @return true for '\r', '\n' or '\0'
     */
    private boolean isCharLineSeparator(char c)
    {
        // '\0' counts as a line break like '\r' and '\n'.
        return c == '\r' || c == '\n' || c == 0;
    }

    @Override
    public TextExcerpt getExcerpt(PointF topLeft, PointF bottomRight) 
    {
        TextExcerpt excerpt = null;
        // Both corners are converted to PDF space in place by getCharIndex, so the caller's points
        // change.
        int startIndex = getCharIndex(topLeft);
        if (startIndex >= 0) 
        {
            int endIndex = getCharIndex(bottomRight);
            if (endIndex >= 0) 
            {
                excerpt = new FoxitTextExcerpt(startIndex, endIndex, null);
                if (excerpt.isValid()) {
                    String excerptText = getText(excerpt.getStartIndex(), excerpt.getLength());
                    excerpt.setExcerpt(excerptText);
                    
                } else {
                    excerpt = null;
                }
            }
        }
        return excerpt;
    }

    /**
     * Runs the callable on the PDF executor thread after opening path there, then returns its
     * result. Returns null if the callable throws.
     */
    private <V> V computeOnPdfThreadAndGetResult(Callable<V> callable, final String path)
    {
        V value = null;
        // Already on the executor thread, so the work runs directly. Posting a task and waiting
        // for it from this thread would block the very thread that must run it.
        if(Thread.currentThread().getName().equals(PdfContainerNewLib.getExecutor().getExecutorName())){
            _textDoc.open(path);
            try {
                value = callable.call();
            } catch (Exception e) {
            }
        }
        else
        {
            final Callable<V> finalCallable = callable;
            final AtomicBoolean done = new AtomicBoolean(false);
            final ValueHolder<V> result = new ValueHolder<V>(null);
            // The monitor is taken before posting, so the task's notifyAll cannot run until wait
            // releases it. The done flag covers a task that finishes before the wait starts.
            synchronized (result) {
                PdfContainerNewLib.getExecutor().post(new Task<String, V>(path) {
                    
                    @Override
                    public void postExecute(V result)
                    {
                        
                    }

                    @Override
                    public V doInBackground()
                    {
                        try
                        {
                            PdfContainerNewLib.getInstance().open(_data);
                            result._value = finalCallable.call();
                            return result._value;
                        }
                        catch (Exception e)
                        {
                        }
                        finally
                        {
                            // Set in finally so the waiter is always released, even when the
                            // callable throws.
                            done.set(true);
                            synchronized (result)
                            {
                                result.notifyAll();
                            }
                        }
                        return null;
                    }
                });
                
                while(!done.get())
                {
                    try
                    {
                        // Interrupts are swallowed, and the loop exits only once done is set.
                        result.wait();
                    }
                    catch (InterruptedException e)
                    {
                        //Keep waiting until the task is done
                    }
                }
                value = result._value;
            }
            
        }
        return value;
    }

    private static class ValueHolder<V>
    {
        public V _value;

        public ValueHolder(V v)
        {
            this._value = v;
        }
        
    }
    @Override
    public RectF[] getExcerptSurroundingRectF(final TextExcerpt selection) 
    {   
        RectF[] rects = computeOnPdfThreadAndGetResult(new Callable<RectF[]>() {
            
            @Override
            public RectF[] call() throws Exception
            {
                return getExcerptSurroundingRectFOnPdfThread(selection);
            }
        },getDisplayContext().getPdfPath());
        
        return rects;
    }
    
    /** Take the passed selection and convert it in view w/h */
    public RectF[] getExcerptSurroundingRectFOnPdfThread(final TextExcerpt selection) 
    {   
        RectF[] rects = null;
        DisplayContext context = getDisplayContext();

        // A single character uses its char box converted to device space. Longer selections use
        // the library's rectangles, which are then glued.
        if(selection.getLength() == 1)
        {
            RectF rectf = getCharBox(selection.getStartIndex());
            EMBJavaSupport.RectangleF converted = _textDoc.convertRectFFromPageToDevice(getDisplayContext().getPagetNumber(), context.getLeftMargin(), context.getTopMargin(), context.getWidth(), context.getHeight(), context.getRotation(), rectf);
            if(converted == null)
                rects = null;
            else
                rects = new RectF[]{ converted};
            
        }
        else
        {
            rects = _textDoc.getRects(getDisplayContext().getPagetNumber(), selection.getStartIndex(), selection.getLength(), context.getLeftMargin(), context.getTopMargin(), context.getWidth(), context.getHeight());
            System.currentTimeMillis();
            // The glue tolerance is 10 units times the context scale, so 15 at scale 1.5.
            if(rects != null)
                MergingRect.glue(rects, 10 * context.getScaleX(), 10 * context.getScaleY());
            System.currentTimeMillis();
        }
        return rects;
    }
    
    @Override
    public SegmentHelper.Segment[] getSegments(Rect rect) 
    {
        DisplayContext context = getDisplayContext();
        // A count of 0 or less yields null rather than an empty array.
        int count = _textDoc.countSegment(rect, getDisplayContext().getPagetNumber(), context.getLeftMargin(), context.getTopMargin(), context.getWidth(), context.getHeight(), context.getRotation());
        SegmentHelper.Segment[] result = null;
        if(count <= 0)
            result = null;
        else
        {
            result = new SegmentHelper.Segment[count];
            for(int counter = 0; counter < count; counter ++)
            {
                result[counter] = _textDoc.getSegment(getDisplayContext().getPagetNumber(), counter);
            }
        }
        return result;
    }
    
    @Override
    public RectF convertRectFFromDeviceToPage(RectF rect)
    {
        DisplayContext context = getDisplayContext();
        EMBJavaSupport.RectangleF rectf = EMBJavaSupport.RectangleF.fromRectF(rect);
        _textDoc.convertRectFFromDeviceToPage(getDisplayContext().getPagetNumber(), context.getLeftMargin(), context.getTopMargin(), context.getWidth(), context.getHeight(), context.getRotation(), rectf);
        return rectf;
        
    }
    
    @Override
    public RectF convertRectFFromPageToDevice(RectF rect)
    {
        DisplayContext context = getDisplayContext();
        return _textDoc.convertRectFFromPageToDevice(getDisplayContext().getPagetNumber(), context.getLeftMargin(), context.getTopMargin(), context.getWidth(), context.getHeight(), context.getRotation(), rect);
    }
    
    @Override
    public PointF convertFromPDFToDevicePosition(PointF point) 
    {
        //On passe un point exprimé dans la référence PDF en view.
        _textDoc.pagePointToDevicePointF(getDisplayContext().getPagetNumber(), getDisplayContext().getLeftMargin(), getDisplayContext().getTopMargin(), getDeviceWidth(), getDeviceHeight(), point);
        return point;

    }

    @Override
    public PointF convertFromDeviceToPDFPosition(PointF point)
    {
        //Here we provide a point whose position has been locates from device (here view, so we pass its w/h
        _textDoc.deviceToPagePointF(getDisplayContext().getPagetNumber(), getDisplayContext().getLeftMargin(), getDisplayContext().getTopMargin(), getDisplayContext().getWidth(), getDisplayContext().getHeight(), point);
        return point;

    }
    @Override
    public RectF getCharBox(int index) 
    {
        return _textDoc.getCharBox(getPageNumber(), index);
    }    
    
    @Override
    public int getDeviceWidth() {
        return getDisplayContext().getWidth();
    }

    @Override
    public int getDeviceHeight() {
        return getDisplayContext().getHeight();
    }

    @Override
    public int getPageNumber() {
        return getDisplayContext().getPagetNumber();
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void copyToClipboard(Context context, TextExcerpt extract)
    {
        
        // Before Honeycomb only the plain-text clipboard API exists; later versions use a labelled
        // ClipData.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(extract.getExcerpt());
        }
        else
        {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(PDF_SELECTION_CLIPBOARD_LABEL, extract.getExcerpt());
            clipboardManager.setPrimaryClip(clip);
        }

    }

    /**
     * The given context will take the first place on the stack.<br/>
     * Returns the new current context, or null if the given context is null.
     */
    @Override
    public DisplayContext pushContext(DisplayContext context) {
        if(context == null) {
            return null;
        }
        
        // The current context's path is dereferenced, so it must not be null. A new file forces
        // the text to be extracted again.
        if (getDisplayContext() == null || !getDisplayContext().getPdfPath().equals(context.getPdfPath())) {
            _refresh  = true;
        }
        
        _storedContexts.push(context);
        
        return getDisplayContext();
    }
    
    @Override
    public DisplayContext popContext() {
        // Returns null when the stack is empty. The popped context is returned, not the new top
        // one.
        if (_storedContexts.size() <= 0) {
            return null;
        } else {
            return _storedContexts.pop();
        }
    }

    @Override
    public DisplayContext getDisplayContext() {
        if(_storedContexts.size() <= 0)
            return null;
        return _storedContexts.peek();
    }

    @Override
    public boolean isReady(DisplayContext displayContext) {
        //The document opened in the pdf lib must be the one of the given displayContext
        return displayContext != null && _textDoc.isPdfDocumentOpened() && _textDoc.getPDFPath() != null && _textDoc.getPDFPath().equals(displayContext.getPdfPath());
        
    }
    
    /**
     * @return true if is current thread is the ui thread
     */
    public boolean isOnUiThread()
    {
        // False on threads that have no looper.
        return Looper.myLooper() != null && Looper.myLooper().equals(Looper.getMainLooper());
    }
    
    /**
     * Stretches neighbouring rectangles toward each other so a multi-line selection draws as
     * joined blocks.
     */
    public static class MergingRect
    {
        /**
         * Glue a rect in a refshapes between the given startIndex and the given rectCount
         * @param rects
         * @param startIndex
         * @param rectCount
         * @param tolX
         * @param tolY
         */
        public static void glue(RectF[] rects,int startIndex,int rectCount, float tolX, float tolY)
        {
            int glued = 0;
            // Each rectangle is glued only to the one after it, in the order LEFT, TOP, BOTTOM,
            // RIGHT; the last one has no neighbour.
            for(int index = startIndex; index < rects.length && glued < rectCount; index ++,glued ++)
            {
                if(getRectF(rects, index + 1) != null)
                    glue(rects[index], getRectF(rects, index + 1), tolX, tolY, Direction.values());
            }
        }
        
        /**
         * Glue two rects
         * @param rect1
         * @param rect2
         * @param tolX
         * @param tolY
         * @param dirs 
         */
        private static void glue(RectF rect1, RectF rect2, float tolX, float tolY, Direction[] dirs)
        {
            for(Direction dir : dirs)
            {
                glue(rect1, rect2, tolX, tolY, dir);
            }
        }
        
        /**
         * @param rects
         * @param index
         * @return the rect at index, or null if out of bounds
         */
        private static RectF getRectF(RectF[] rects, int index)
        {
            RectF toret = null;
            // Index 0 is never returned, but callers always ask for index + 1, which is at least
            // 1.
            if(rects != null && index > 0 && rects.length > index)
                toret = rects[index];
            
            return toret;
        }
        
        /**
         * Glue each rects to it's next rect (i = i + 1) into rectf array.
         * @param rects the rectf array to handle.
         * @param tolX  the horizontal glue tolerance.
         * @param tolY  the vertical glue tolerance.
         */
        public static void glue(RectF[] rects, float tolX, float tolY)
        {
            int temp = rects.length;
            // The step equals the array length, so the loop body runs once and covers the whole
            // array.
            for(int index = 0; index < rects.length; index += temp)
            {
                glue(rects, index, temp, tolX, tolY);
            }
        }
        
        /** Directions ordinal for glueing */
        public static enum Direction{ LEFT, TOP, BOTTOM, RIGHT };
        
        /**
         * Try to glue two rectf along the asked direction within the given tolerances.
         * @param r1 the first rectf.
         * @param r2 the second one.
         * @param tolX horizontal glue tolerance.
         * @param tolY vertical glue tolerance.
         * @param direction the glue direction.
         * @return true if the rects were glued, false otherwise.
         */
        public static boolean glue(RectF r1, RectF r2, float tolX, float tolY, Direction direction)
        {
            boolean toret = false, sameY = false, sameX = false;
            switch(direction)
            {
                case RIGHT:
                    // r2 must start after r1 within tolX, and the rects must share a top or a
                    // bottom within tolY. r1 is then widened up to r2.left.
                    toret = (r1.right < r2.left && near(r1.right, r2.left, tolX) && (near(r1.top, r2.top, tolY) || near(r1.bottom, r2.bottom, tolY)));
                    if(toret)
                    {
                        r1.right = r2.left;
                    }
                    break;
                case LEFT:
                    // r1 must lie right of r2; the nearness test uses r1.right and r2.left, as in
                    // the RIGHT case.
                    toret = r1.left > r2.right && near(r1.right, r2.left, tolX) && (near(r1.top, r2.top, tolY) || near(r1.bottom, r2.bottom, tolY));
                    //Here we stick
                    if(toret)
                    {
                        r1.left = r2.right;
                    }
                    break;
                case BOTTOM:
                    // Both rects end up with the lower of the two bottoms, the larger y value.
                    sameY = near(r1.bottom, r2.bottom, tolY);
                    sameX = near(r1.right, r2.left, tolX) || near(r1.left, r2.right, tolX);
                    toret = sameX && sameY;
                    if(toret)
                    {
                        if(r1.bottom > r2.bottom)
                        {
                            r2.bottom = r1.bottom;
                        }
                        else
                        {
                            r1.bottom = r2.bottom;
                        }
                    }
                    break;                    
                case TOP:
                    // Both rects end up with the higher of the two tops, the smaller y value.
                    sameY = near(r1.top, r2.top, tolY);
                    sameX = near(r1.right, r2.left, tolX) || near(r1.left, r2.right, tolX);
                    toret = sameX && sameY;
                    if(toret)
                    {
                        if(r1.top > r2.top)
                        {
                            r1.top = r2.top;
                        }
                        else
                        {
                            r2.top = r1.top;
                        }
                    }
                    break;
            }
            
            return toret;
        }
        
        /**
         * Indicates whether the rectf has smaller width
         * @param r1 
         * @param r2
         * @return true if r1.width < r2.width
         */
        private static boolean hasSmallerWidth(RectF r1, RectF r2)
        {
            return r1.right - r1.left < r2.right - r2.left;
                
        }
        
        /**
         * Indicates whether the rectf has smaller height
         * @param r1 
         * @param r2
         * @return true if r1.height < r2.height
         */
        private static boolean hasSmallerHeight(RectF r1, RectF r2)
        {
            return r1.bottom - r1.top < r2.bottom - r2.top;
                
        }
        
        /**
         * @param f1
         * @param f2
         * @param tol
         * @return true if f1 < f2 and both are near within tol
         */
        private static boolean nearAndOrdered(float f1, float f2, int tol)
        {
            return f1 < f2 && near(f1, f2, tol);
        }
        
        /**
         * @param r1   one of the two rects to use for 
         * @param r2   the two rect to glue   
         * @param direction   the ddirection
         * @return the bigger one (i.e xmax, ymax) 
         * floats for given directions (i.e width, or height).
         */
        private static float getBigger(RectF r1, RectF r2, Direction direction)
        {
            return getComparedValue(r1, r2, direction, false);
        }
        
        
        /**
         * @param r1   one of the two rects to use for 
         * @param r2   the two rect to glue   
         * @param direction   the ddirection
         * @return the smaller one (i.e xmin, ymin) 
         * floats for given directions (i.e width, or height).
         */
        private static float getSmaller(RectF r1, RectF r2, Direction direction)
        {
            return getComparedValue(r1, r2, direction, true);
        }
        
        /**
         * @param r1
         * @param r2
         * @param direction
         * @param smaller
         * @return the compared value for the given direction
         */
        private static float getComparedValue(RectF r1, RectF r2, Direction direction, boolean smaller)
        {
            float res = 0;
            switch (direction)
            {
                case LEFT:
                    // When smaller is false, r2's value is always returned.
                    res = smaller && r1.left < r2.left ? r1.left : r2.left ;
                    break;
                case RIGHT:
                    res = smaller && r1.right < r2.right ? r1.right : r2.right;
                    break;
                case TOP:
                    res = smaller && r1.top < r2.top ? r1.top : r2.top;
                    break;
                case BOTTOM:
                    res = smaller && r1.bottom < r2.bottom ? r1.bottom : r2.bottom;
                    break;
            }
            
            return res;
        }

        /**
         * Retrieves the smaller rectf, height wide.
         * @param r1   one of the two rects to use for
         * @param r2
         * @return the rect with the smaller height
         */
        private static RectF getSmallerHeight(RectF r1, RectF r2)
        {
            return hasSmallerHeight(r1, r2) ? r1 : r2;
        }
        

        /**
         * Retrieves the smaller rectf, width wide.
         * @param r1   one of the two rects to use for 
         * @param r2
         * @return the rect with the smaller width
         */
        private static RectF getSmallerWidth(RectF r1, RectF r2)
        {
            return hasSmallerWidth(r1, r2) ? r1 : r2;
        }
        
        /**
         * Indicates whether two numbers are near enough within a radius passed in arg3
         * @param one
         * @param two
         * @param radius
         * @return true if the distance between both numbers is below the radius
         */
        public static boolean near(float one, float two, float radius)
        {
            // The comparison is strict, so a distance exactly equal to the radius is not near.
            return Math.abs(two - one) < radius;
        }
    }

    
}
