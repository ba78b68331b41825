package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;

/**
 * Stand-in for the older native PDF library's Java API (nativeInterface), which is not available
 * here. Only the members PdfContainer calls; it hands on to the {@link EMBJavaSupport} stand-in.
 */
public class nativeInterface {

    public static void InitMemoryBlock() throws memoryException {
    }

    public static void DestroyMemoryBlock() {
    }

    public static void InitPdfDecrypt(byte[] decrypted, int offsetCrypted, int sizeCrypted, int sizeDecrypted) {
        try {
            EMBJavaSupport.FPDFInitPdfDecrypt(decrypted == null ? new byte[0] : decrypted, offsetCrypted, sizeCrypted,
                    sizeDecrypted);
        } catch (parameterException e) {
        }
    }

    /** The file is named when the document is loaded, so this only hands out a handle. */
    public static int InitFileAccess() throws memoryException {
        return 1;
    }

    public static void DestroyFileAccess(int fileAccess) {
    }

    public static int LoadDocument(String path, String password, int fileAccess) throws memoryException, Exception {
        int fileRead = EMBJavaSupport.FSFileReadAlloc(path);
        try {
            return EMBJavaSupport.FPDFDocLoad(fileRead, password == null ? "" : password);
        } finally {
            EMBJavaSupport.FSFileReadRelease(fileRead);
        }
    }

    public static void CloseDocument(int fileAccess, int doc) throws parameterException {
        EMBJavaSupport.FPDFDocClose(doc);
    }

    public static int CountPages(int doc) {
        try {
            return EMBJavaSupport.FPDFDocGetPageCount(doc);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int LoadPage(int doc, int index) throws memoryException, parameterException {
        return EMBJavaSupport.FPDFPageLoad(doc, index);
    }

    public static void ParsePage(int page)
            throws memoryException, parameterException, statusException, toBeContinuedException {
        EMBJavaSupport.FPDFPageStartParse(page, 0, 0);
    }

    public static void ClosePage(int page) throws parameterException {
        EMBJavaSupport.FPDFPageClose(page);
    }

    /** @return the page width in hundredths of a point */
    public static int GetPageSizeX(int page) throws parameterException {
        return Math.round(EMBJavaSupport.FPDFPageGetSizeX(page) * 100);
    }

    /** @return the page height in hundredths of a point */
    public static int GetPageSizeY(int page) throws parameterException {
        return Math.round(EMBJavaSupport.FPDFPageGetSizeY(page) * 100);
    }

    /** Renders the page at the given factors with its top left at (startX, startY) of the bitmap. */
    public static void RenderPageToBitmap(Bitmap bitmap, int page, int startX, int startY, float hFactor,
            float vFactor, int canvasSizeX, int canvasSizeY, int rotate, int flags)
            throws memoryException, parameterException {
        try {
            // The page is drawn upright whatever rotate says, unlike the native library, which
            // turns it.
            EMBJavaSupport.FPDFRenderPageStartWithBitmap(bitmap, page, startX, startY,
                    (int) (EMBJavaSupport.FPDFPageGetSizeX(page) * hFactor),
                    (int) (EMBJavaSupport.FPDFPageGetSizeY(page) * vFactor), rotate, flags, null, 0, 255);
        } catch (memoryException | parameterException e) {
            throw e;
        } catch (Exception e) {
            throw new memoryException(e.getMessage());
        }
    }
}
