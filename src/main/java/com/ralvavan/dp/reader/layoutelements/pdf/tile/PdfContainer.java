package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

/**
 * Singleton wrapper over the native PDF engine; one document is open at a time and every public
 * entry that touches native handles is synchronized on the instance.
 */
public class PdfContainer {

    // List of flags for rendering
    public static int ANOT = 1;
    public static int LCD_TEXT = 2;
    public static int BGR_STRIPE = 4;
    public static int DROP_OBJECTS = 8;
    public static int USEAA = 128;

    // Tag for logs
    private static String TAG = "pdfContainer";

    // Single-threaded executor on which all rendering runs
    protected static final IExecutor _executor = new SingleThreadExecutor();

    // Attributes to check if the File must be closed
    private boolean cleanUpFlag = true;
    private String pdfPath;

    // NDK pHandle
    private int fileAccessHandle = 0;
    private int docHandle = 0;
    /**
     * Allocated by CountPages with one slot per page; a zero slot means the page has not been
     * loaded yet.
     */
    private int[] pageHandles;

    private int pageCount = 0;

    // Check if the file must be opened or must be closed
    private boolean pdfDocumentOpened = false;

    protected boolean _isInitialiazed = false;

    /**
     * Holder idiom: the instance is created on first access to getInstance, under the
     * class-loading lock.
     */
    private static class PdfContainerHolder {
        private static PdfContainer sInstance = new PdfContainer();
    }

    /**
     * Allocates the native memory block once; a failure is swallowed, so later native calls may
     * fail instead.
     */
    private PdfContainer() {
        try {
            nativeInterface.InitMemoryBlock();
        } catch (memoryException e) {

        }
    }

    public static IExecutor getExecutor() {
        return _executor;
    }

    /***
     * Get an instance of PdfContainer. Singleton
     * 
     * @return the only one instance of PdfContainer
     */
    public static PdfContainer getInstance() {
        return PdfContainerHolder.sInstance;
    }

    /***
     * Open a PDF file
     * 
     * 
     * @param pdfPath
     *            the local path of the PDF file
     */
    public synchronized void open(String pdfPath) {

        // Opening a different path closes the current document first; reopening the same path is a
        // no-op.
        if (pdfDocumentOpened && !TextUtils.isEmpty(this.pdfPath) && !this.pdfPath.equals(pdfPath)) {
            close();
        }

        if (!pdfDocumentOpened) {

            this.pdfPath = pdfPath;

            try {
                // The decrypted buffer, sizes and offset are handed to native code before the file
                // access is created, so InitFileAccess can read through the decryption.
                byte[] pdfDatas = InputStreamFactory.getInstance().getPdfDecryptedData(this.pdfPath);
                int sizeOutput = InputStreamFactory.getInstance().getResultSizeDecryptedOf(this.pdfPath);
                int sizeCrypted = InputStreamFactory.getInstance().getSizeCryptedOf(this.pdfPath);
                int offsetCrypted = InputStreamFactory.getInstance().getPdfOffsetCrypted(this.pdfPath);
                nativeInterface.InitPdfDecrypt(pdfDatas, offsetCrypted, sizeCrypted, sizeOutput);
                fileAccessHandle = nativeInterface.InitFileAccess();
            } catch (memoryException e1) {
                postToLog(e1.getMessage());
                return;
            }
            try {
                docHandle = nativeInterface.LoadDocument(pdfPath, null, fileAccessHandle);
                // Set before CountPages, which needs docHandle and sizes pageHandles.
                pdfDocumentOpened = true;
                CountPages();
            } catch (memoryException e) {
                postToLog(e.getMessage());
            } catch (Exception e) {
                nativeInterface.DestroyFileAccess(fileAccessHandle);
                docHandle = 0;
                fileAccessHandle = 0;
                postToLog(e.getMessage());
            }
        }
    }

    /***
     * Parses the page to be rendered
     * 
     * 
     * @param pageIndex
     *            the page index that we want parse
     */
    private void InitPage(int pageIndex) {
        try {
            pageHandles[pageIndex] = nativeInterface.LoadPage(docHandle, pageIndex);
        } catch (memoryException e) {
            postToLog(e.getMessage());
        } catch (parameterException e) {
            postToLog(e.getMessage());
        }

        // LoadPage may have failed and left the slot at zero; parsing is skipped in that case.
        if (pageHandles[pageIndex] != 0) {
            try {
                nativeInterface.ParsePage(pageHandles[pageIndex]);
            } catch (memoryException e) {
                postToLog(e.getMessage());
            } catch (parameterException e) {
                postToLog(e.getMessage());
            } catch (statusException e) {
                postToLog(e.getMessage());
            } catch (toBeContinuedException e) {
                postToLog(e.getMessage());
            }
        }
    }

    @Override
    protected void finalize() {
        if (cleanUpFlag) {
            close();
        }
    }

    private void postToLog(String logLine) {
    }

    /**
     * Check if the PDF is open or not
     * 
     * 
     * @return true if the file is open, false otherwise
     */
    public boolean isValid() {
        return (fileAccessHandle != 0) && (docHandle != 0);
    }

    /**
     * Count pages of a PDF
     * 
     * 
     * @return int the number of pages
     */
    public int CountPages() {
        // Cached after the first count; close resets it to zero so the next document is counted
        // again.
        if (pageCount != 0)
            return pageCount;

        int tmp = 0;
        if (docHandle != 0) {
            tmp = nativeInterface.CountPages(docHandle);
            pageCount = tmp;
            pageHandles = new int[pageCount];
        }

        return pageCount;
    }

    /**
     * Return size of a page at 100% of scale
     * 
     * 
     * @param pageIndex
     *            the page index that we can get a rect
     * @return the page size, or null if it could not be read
     */
    public synchronized Constants.Size GetPageSize(int pageIndex) {
        // Loads the page lazily; pageHandles is null before a document opens, and an out-of-range
        // index throws.
        if (pageHandles[pageIndex] == 0) {
            InitPage(pageIndex);
        }

        Constants.Size rc = null;

        try {
            // The native sizes are divided by 100; integer division truncates if they are ints,
            // e.g. 61237 becomes 612.
            rc = new Constants.Size(nativeInterface.GetPageSizeX(pageHandles[pageIndex]) / 100,
                    nativeInterface.GetPageSizeY(pageHandles[pageIndex]) / 100);
        } catch (parameterException e) {
            rc = null;
        }

        return rc;
    }

    /**
     * Render a page on the Bitmap with the given scale factors
     * 
     * @param bitmap
     * @param pageIndex
     * @param startX
     * @param startY
     * @param canvasSizeX
     * @param canvasSizeY
     * @param scaleX
     * @param scaleY
     * @return the rendered bitmap, or null if the PDF is not opened
     * @throws Exception
     */
    public synchronized Bitmap getPageBitmap(Bitmap bitmap, int pageIndex, int startX, int startY, int canvasSizeX,
            int canvasSizeY, float scaleX, float scaleY) throws Exception {

        // The page is loaded lazily only while a document is open; otherwise null is returned
        // instead of rendering.
        if (pageHandles[pageIndex] == 0) {
            if (pdfDocumentOpened) {
                InitPage(pageIndex);
            } else {
                bitmap = null;
                return bitmap;
            }
        }

        try {
            Constants.Size pageSize = GetPageSize(pageIndex);

            // GetPageSize may return null, and then this line throws a NullPointerException that
            // the catch does not handle.
            if (pageSize.width > 0 && pageSize.height > 0) {
                // The page size, not the canvas size, is passed as the render extent, with rotate
                // 0.
                RenderPage(pageIndex, bitmap, startX, startY, scaleX, scaleY, (int) pageSize.width,
                        (int) pageSize.height, 0);
            }
        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }

        return bitmap;
    }

    public synchronized Bitmap getPageBitmap(int pageIndex, int startX, int startY, int canvasSizeX, int canvasSizeY,
            float scaleX, float scaleY) throws Exception {

        Bitmap pageBitmap = null;

        // A new ARGB_8888 bitmap on every call; use the overload taking a bitmap to reuse one.
        pageBitmap = Bitmap.createBitmap(canvasSizeX, canvasSizeY, Bitmap.Config.ARGB_8888);

        return getPageBitmap(pageBitmap, pageIndex, startX, startY, canvasSizeX, canvasSizeY, scaleX, scaleY);
    }

    /**
     * Render a page on a new Bitmap of the given size.
     * 
     * 
     * 
     * @param pageIndex
     *            the index of the page
     * @param startX
     *            the start X to build the page
     * @param startY
     *            the start Y to build the page
     * @param canvasSizeX
     *            the size of the bitmap
     * @param canvasSizeY
     *            the size of the bitmap
     * @return the rendered bitmap
     * @throws Exception
     */
    public synchronized Bitmap getPageBitmap(int pageIndex, int startX, int startY, int canvasSizeX, int canvasSizeY)
            throws Exception {

        Bitmap pageBitmap = null;

        pageBitmap = Bitmap.createBitmap(canvasSizeX, canvasSizeY, Bitmap.Config.ARGB_8888);

        return getPageBitmap(pageBitmap, pageIndex, startX, startY, canvasSizeX, canvasSizeY);
    }

    /**
     * Render a page on a Bitmap which was instanciate in the application layer.
     * It is possible to get the same Bitmap all the time and give the parameter
     * "bitmap" .
     * 
     * 
     * 
     * @param bitmap
     *            the bitmap where the page will be render if
     * @param pageIndex
     *            the index of the page
     * @param startX
     *            the start X to build the page
     * @param startY
     *            the start Y to build the page
     * @param canvasSizeX
     *            the size of the bitmap
     * @param canvasSizeY
     *            the size of the bitmap
     * @return the rendered bitmap
     * @throws Exception
     */
    public synchronized Bitmap getPageBitmap(Bitmap bitmap, int pageIndex, int startX, int startY, int canvasSizeX,
            int canvasSizeY) throws Exception {

        if (pageHandles[pageIndex] == 0) {
            InitPage(pageIndex);
        }

        try {

            Constants.Size pageSize = GetPageSize(pageIndex);

            if (pageSize.width > 0 && pageSize.height > 0) {
                // Renders at scale 1 with the canvas size as the extent and 255 as the rotate
                // argument.
                RenderPage(pageIndex, bitmap, startX, startY, 1.0f, 1.0f, canvasSizeX, canvasSizeY, 255);
            }

        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }

        return bitmap;
    }

    /**
     * Close the PDF and release the native handles
     */
    public synchronized void close() {
        // Every release step is guarded, so a second close call does nothing.
        if (pdfDocumentOpened) {
            pageCount = 0;

            pdfPath = null;
            pdfDocumentOpened = false;

            for (int i = 0; i < pageHandles.length; i++) {
                // Only positive handles are closed; zero marks a page that was never loaded.
                if (pageHandles[i] > 0) {
                    try {
                        nativeInterface.ClosePage(pageHandles[i]);
                    } catch (parameterException e) {
                    }
                    pageHandles[i] = 0;
                }
            }

            // CloseDocument needs both handles; DestroyFileAccess then frees the file access on
            // its own.
            if (fileAccessHandle != 0 && docHandle != 0) {
                try {
                    nativeInterface.CloseDocument(fileAccessHandle, docHandle);
                    docHandle = 0;
                } catch (parameterException e) {
                }
            }
            if (fileAccessHandle != 0) {
                // <----- destroy the Memory block and the metadata
                nativeInterface.DestroyFileAccess(fileAccessHandle);
                fileAccessHandle = 0;
            }

            // <---- delete every memory mallocated during the session
            resetMemory();

            // Keeps finalize from closing again.
            cleanUpFlag = false;
        }

    }

    /***
     * Tells nativeInterface to free all instances allocated since it was inited
     */
    public synchronized void resetMemory() {
        // Destroy then re-init, so the native memory block exists again after the call unless init
        // fails.
        nativeInterface.DestroyMemoryBlock();
        try {
            nativeInterface.InitMemoryBlock();
        } catch (memoryException e) {
        }

    }

    /***
     * Render a zone of the page on the Bitmap
     * 
     * @param pageIndex
     * @param bitmap
     * @param startX
     * @param startY
     * @param hFactor
     * @param vFactor
     * @param canvasSizeX
     * @param canvasSizeY
     * @param rotate
     */
    private void RenderPage(int pageIndex, Bitmap bitmap, int startX, int startY, float hFactor, float vFactor,
            int canvasSizeX, int canvasSizeY, int rotate) {
        try {
            // Native failures are only logged, so the bitmap may come back partly or not at all
            // rendered.
            nativeInterface.RenderPageToBitmap(bitmap, pageHandles[pageIndex], startX, startY, hFactor, vFactor,
                    canvasSizeX, canvasSizeY, rotate, USEAA | LCD_TEXT);
        } catch (memoryException e) {
            postToLog(e.getMessage());
        } catch (parameterException e) {
            postToLog(e.getMessage());
        }
    }

    public static void releaseInstance() {
        // Replaces the singleton; callers holding the old instance keep it, and its native state
        // is not closed here.
        PdfContainerHolder.sInstance = new PdfContainer();
    }
}
