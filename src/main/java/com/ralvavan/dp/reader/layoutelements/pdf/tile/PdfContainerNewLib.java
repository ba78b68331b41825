/*
 * Holds one PDF document at a time behind a process-wide singleton and exposes page rendering,
 * text extraction, coordinate conversion and search through EMBJavaSupport calls. open() hands
 * decrypted data to the library, obtains a document handle and sizes the per-page handle arrays
 * through CountPages(). Page and text-page handles are then created lazily by InitPage() and
 * initTextPage() the first time a method touches a page index. Registered listeners hear before
 * and after each load. close() releases search, text-page, page, document and file handles in that
 * order, and search state lives in fields shared by searchAll, SearchStart, FindNext and getRects.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.FoxitPDFTextHolder;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SegmentHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.invalidLicenseException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class who contains pdf document information
 */
public class PdfContainerNewLib {

	private static String TAG = "pdfContainer";
	/**
	 * Static executor handed out by getExecutor(); nothing in this class submits work to it.
	 */
	protected static final IExecutor _executor = new SingleThreadExecutor();

	/**
	 * finalize() calls close() only while this is true; close() clears it, and open() does not set
	 * it back.
	 */
	private boolean cleanUpFlag = true;

	/**
	 * Zero means no handle; isValid() needs both this and docHandle to be non-zero.
	 */
	private int fileAccessHandle = 0;
	private int docHandle = 0;

	/**
	 * One text-page handle per page index, 0 meaning not loaded yet; sized by CountPages() or
	 * lazily by initTextPage().
	 */
	private int[] TextPageHandles = null;
	/**
	 * One page handle per page index, 0 meaning not loaded; it is allocated only in CountPages(),
	 * so methods that index it need a document that has been opened.
	 */
	protected int[] pageHandles;
	/**
	 * Cached count; 0 means not counted yet, and close() resets it so the next document is counted
	 * again.
	 */
	protected int pageCount = 0;
	/**
	 * Set by InitPage() to the index of the page it last loaded.
	 */
	protected int currentIndex = 0;

	private boolean pdfDocumentOpened = false;
	private String pdfPath;
	private boolean _pageInit = false;

	private int nFileRead = 0;
	private int nPDFDocHandler = 0;

	private String strFindWhat = "bos";
	private int nFindHandler = 0;
	/**
	 * Set back to true by CloseFindHandler() and set to false once SearchStart() obtains a find
	 * handle.
	 */
	private boolean bFindFirst = true;

	/**
	 * Match index, rectangle count and rectangles from the latest search step, written by
	 * searchAll() and FindNext() and read through getRects().
	 */
	private int nCurFindIndex = -1;
	private int nFindRects = -1;
	private RectF[] rcFind = null;
	protected boolean _isInitialiazed = false;

	int numPage = -1;
	boolean save = true;

	/**
	 * Runs once, through PdfContainerHolder. It sets up the library's fixed memory pool,
	 * initialises the library and unlocks it; license and parameter failures are caught, so they
	 * do not stop construction.
	 */
	protected PdfContainerNewLib() {

		try {
			// Created before the library calls, so the listener list exists even when one of those
			// calls fails.
			_listeners = new ArrayList<PdfContainerNewLib.PDFLoadingListener>();

			EMBJavaSupport.FSMemInitFixedMemory(INITIAL_MEMORY);
			EMBJavaSupport.FSInitLibrary(0);

			EMBJavaSupport.FSUnlock("YOUR_LICENSE_SN", "YOUR_LICENSE_KEY");
		} catch (invalidLicenseException e) {
		} catch (parameterException e) {
		}
	}

	public static IExecutor getExecutor() {
		return _executor;
	}

	/**
	 * Converts a rectangle from page coordinates to device coordinates.
	 * 
	 * @return the converted rectangle
	 */
	public synchronized EMBJavaSupport.RectangleF convertRectFFromPageToDevice(int nPageIndex, int pixelX, int pixelY,
			int sizeX, int sizeY, int rotate, RectF rect) {
		// The library rectangle is converted and then returned, so the caller gets device
		// coordinates in the same object that was passed in.
		EMBJavaSupport.RectangleF fsRect = EMBJavaSupport.RectangleF.fromRectF(rect);
		EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[nPageIndex], pixelX, pixelY, sizeX, sizeY, rotate, fsRect);
		return fsRect;
	}

	/**
	 * Maps the device rectangle back to page space for the given viewport and rotation, then
	 * counts the text segments inside it. Returns -1 when any step throws, for example when no
	 * text page could be loaded.
	 */
	public synchronized int countSegment(Rect rect, int nPageIndex, int pixelStartX, int pixelStartY, int sizeX,
			int sizeY, int rotate) {
		int pdfCountSegment = -1;
		try {
			initTextPage(nPageIndex);
			EMBJavaSupport.Rectangle sRect = new EMBJavaSupport.Rectangle();
			sRect.left = rect.left;
			sRect.right = rect.right;
			sRect.bottom = rect.bottom;
			sRect.top = rect.top;
			EMBJavaSupport.FPDFPageDeviceToPageRect(pageHandles[nPageIndex], pixelStartX, pixelStartY, sizeX, sizeY,
					rotate, sRect);
			pdfCountSegment = EMBJavaSupport.FPDFTextCountBoundedSegments(TextPageHandles[nPageIndex], sRect);
		} catch (Exception e) {

		}
		return pdfCountSegment;
	}

	/**
	 * Picks the smallest x when type is "x" and the smallest y for any other value, including
	 * null. Example: (3,5) and (1,8) give 1 for "x" and 5 for "y". An empty array returns 0.
	 */
	private float getMin(PointF[] array, String type) {
		float min = 0;
		boolean first = true;
		for (PointF p : array) {
			if (type != null && type.equals("x")) {
				if (first || p.x < min) {
					min = p.x;
					first = false;
				}
			} else {
				if (first || p.y < min) {
					min = p.y;
					first = false;
				}
			}
		}
		return min;
	}

	/**
	 * Mirror of getMin for the largest value. Example: (3,5) and (1,8) give 3 for "x" and 8 for
	 * "y". An empty array returns 0.
	 */
	private float getMax(PointF[] array, String type) {
		float max = 0;
		boolean first = true;
		for (PointF p : array) {
			if (type != null && type.equals("x")) {
				if (first || p.x > max) {
					max = p.x;
					first = false;
				}
			} else {
				if (first || p.y > max) {
					max = p.y;
					first = false;
				}
			}
		}
		return max;
	}

	/**
	 * Does not load the text page itself, so it relies on an earlier call such as countSegment()
	 * for the same page. Any exception yields null instead of a half-filled segment.
	 */
	public synchronized SegmentHelper.Segment getSegment(int nPageIndex, int pdfSegmentIndex) {
		SegmentHelper.Segment segment = null;
		try {
			segment = new SegmentHelper.Segment();
			EMBJavaSupport.FPDFTextGetBoundedSegment(TextPageHandles[nPageIndex], pdfSegmentIndex, segment);
		} catch (Exception e) {
			segment = null;
		}
		return segment;
	}

	/**
	 * Loads the text page, and with it the page, before converting, so it can be called on a page
	 * not touched yet; rf is converted in place.
	 */
	public synchronized void convertRectFFromDeviceToPage(int nPageIndex, int pixelStartX, int pixelStartY, int sizeX,
			int sizeY, int rotate, EMBJavaSupport.RectangleF rf) {
		initTextPage(nPageIndex);
		EMBJavaSupport.FPDFPageDeviceToPageRectF(pageHandles[nPageIndex], pixelStartX, pixelStartY, sizeX, sizeY,
				rotate, rf);
	}

	/**
	 * contains() uses equals(), so registering the same listener twice keeps a single entry and it
	 * is notified once.
	 */
	public synchronized void registerListener(PDFLoadingListener pdfLoadingListener) {
		if (!_listeners.contains(pdfLoadingListener)) {
			_listeners.add(pdfLoadingListener);
		}
	}

	public synchronized void unregisterListener(PDFLoadingListener pdfLoadingListener) {
		_listeners.remove(pdfLoadingListener);
	}

	/**
	 * Assigned in the constructor; releaseInstance() empties it.
	 */
	private List<PDFLoadingListener> _listeners;

	/**
	 * The holder class is initialised on first access, so the JVM builds the singleton lazily and
	 * exactly once.
	 */
	public static PdfContainerNewLib getInstance() {
		return PdfContainerHolder.sInstance;
	}

	public synchronized boolean isPdfDocumentOpened() {
		return pdfDocumentOpened;
	}

	public synchronized String getPDFPath() {
		return pdfPath;
	}

	/**
	 * Does nothing when the file is missing or when the same path is already open. A different
	 * open path is closed first. Inside the load branch alreadyOpened is always false, and oldPath
	 * is null after a close or the path of an earlier failed open.
	 */
	public synchronized void open(final String path) {
		File f = new File(path);
		if (f.exists()) {
			if (pdfDocumentOpened && !TextUtils.isEmpty(pdfPath) && !pdfPath.equals(path)) {
				close();
			}

			if (!pdfDocumentOpened) {
				openning(pdfPath, path, pdfDocumentOpened);
				// Stored before loading, so it stays set even when the load below fails.
				pdfPath = path;

				byte[] picDecrypt;
				int pdfDecryptedDataSize;

				try {
					// Decrypted bytes, sizes and offset are looked up by path and passed to the
					// library before the file handle is allocated.
					picDecrypt = InputStreamFactory.getInstance().getPdfDecryptedData(pdfPath);
					pdfDecryptedDataSize = InputStreamFactory.getInstance().getResultSizeDecryptedOf(pdfPath);
					int sizeCryptedOf = InputStreamFactory.getInstance().getSizeCryptedOf(pdfPath);
					int pdfOffsetCrypted = InputStreamFactory.getInstance().getPdfOffsetCrypted(pdfPath);

					try {

						// A null result is replaced by an empty array, so the library always
						// receives a buffer.
						if (picDecrypt == null) {
							picDecrypt = new byte[0];
						}

						EMBJavaSupport.FPDFInitPdfDecrypt(picDecrypt, pdfOffsetCrypted, sizeCryptedOf,
								pdfDecryptedDataSize);
					} catch (parameterException px) {
					}

					fileAccessHandle = EMBJavaSupport.FSFileReadAlloc(pdfPath);

				} catch (memoryException e1) {
				}
				try {
					// The document is loaded with an empty password. On any failure the file
					// handle is released, both handles become 0 and the opened flag stays false,
					// so isValid() reports false.
					docHandle = EMBJavaSupport.FPDFDocLoad(fileAccessHandle, "");
					pdfDocumentOpened = true;
					// Must run after docHandle is set: it reads the page count and allocates both
					// handle arrays for this document.
					CountPages();
					loaded(pdfPath);
				} catch (Exception e) {
					EMBJavaSupport.FSFileReadRelease(fileAccessHandle);
					docHandle = 0;
					fileAccessHandle = 0;
					postToLog(e.getMessage());
				}
			}
		}
	}

	/**
	 * Runs on the caller's thread while open() holds the instance lock.
	 */
	private void loaded(String path) {
		for (PDFLoadingListener listener : _listeners) {
			listener.onDocumentLoaded(path);
		}
	}

	private void openning(String oldPath, String newPath, boolean alreadyOpened) {
		for (PDFLoadingListener listener : _listeners) {
			listener.onBeforeLoading(oldPath, newPath, alreadyOpened);
		}
	}

	/**
	 * Public and non-final, so a different value set before the first getInstance() changes the
	 * pool size the constructor requests; resetMemory() uses its own literal instead.
	 */
	public static int INITIAL_MEMORY = 0x3000000;

	/**
	 * Loads the page only when its handle is 0 and records currentIndex. It starts parsing on
	 * every call whenever a handle exists, including pages loaded earlier. Failures are passed to
	 * postToLog().
	 */
	protected synchronized void InitPage(int nPageIndex) {
		if (pageHandles[nPageIndex] == 0) {
			try {
				// On parameterException the entry stays 0, and the parse step below is skipped.
				pageHandles[nPageIndex] = EMBJavaSupport.FPDFPageLoad(docHandle, nPageIndex);
				currentIndex = nPageIndex;
			} catch (parameterException e) {
			}
		}
		if (pageHandles[nPageIndex] != 0) {
			try {
				EMBJavaSupport.FPDFPageStartParse(pageHandles[nPageIndex], 0, 0);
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
	protected synchronized void finalize() {
		// For an instance closed explicitly the flag is already false, so close() is not repeated
		// here.
		if (cleanUpFlag) {
			close();
		}
	}

	// keep rendering
	private byte[] RenderPage(int nPageIndex, int nX, int nY, float scaleX, float scaleY, int nMW, int nMH, int nRW,
			int nRH) {
		// Renders into a new library bitmap of nRW by nRH filled with colour 0, with the page
		// scaled to nMW*scaleX by nMH*scaleY at offset nX,nY. Example: nMW 600 and scaleX 1.5 give
		// a 900-pixel-wide page. Returns the pixel buffer, or null if any library call throws
		// before it is read.
		byte[] pLayerSrc = null;
		int fillColor = 0;

		int nFlag = 0x0080 | 0x0002;

		try {
			int nBmp = EMBJavaSupport.FSBitmapCreate(nRW, nRH, 7, null, 0);
			EMBJavaSupport.FSBitmapFillColor(nBmp, fillColor);
			EMBJavaSupport.FPDFRenderPageStart(nBmp, pageHandles[nPageIndex], nX, nY, (int) (nMW * scaleX),
					(int) (nMH * scaleY), 0, nFlag, null, 0);
			pLayerSrc = EMBJavaSupport.FSBitmapGetBuffer(nBmp);
		} catch (memoryException e) {
			pLayerSrc = null;
			postToLog(e.getMessage());
		} catch (parameterException e) {
			pLayerSrc = null;
			postToLog(e.getMessage());
		} catch (errorException e) {

		} catch (toBeContinuedException e) {

		} catch (statusException e) {

		}
		return pLayerSrc;
	}

	// keep bitmap render to display
	private void RenderPage(Bitmap bitmap, int nPageIndex, int nX, int nY, float scaleX, float scaleY, int nMW, int nMH,
			int nRW, int nRH, int alpha) throws memoryException, parameterException, errorException, toBeContinuedException, statusException {
			// Draws straight into the Android bitmap with the given alpha; every library exception
			// propagates to the getPageBitmap caller.
			int nFlag = 0x0080 | 0x0002;
			EMBJavaSupport.FPDFRenderPageStartWithBitmap(
							bitmap,
							pageHandles[nPageIndex], 
							nX,
							nY,
							(int) (nMW * scaleX),
							(int) (nMH * scaleY),
							0,
							nFlag, 
							null,
							0,
							alpha);
	}

	private void postToLog(String msg) {
	}

	/**
	 * A no-op unless a document is open. Text pages are closed before the pages they came from,
	 * then the document, then the file handle.
	 */
	public synchronized void close() {
		if (pdfDocumentOpened) {
			pageCount = 0;
			pdfPath = null;
			pdfDocumentOpened = false;
			_pageInit = false;

			CloseFindHandler();

			if (TextPageHandles != null)
				for (int i = 0; i < TextPageHandles.length; i++) {
					if (TextPageHandles[i] != 0) {
						EMBJavaSupport.FPDFTextCloseTextPage(TextPageHandles[i]);
						TextPageHandles[i] = 0;
					}
				}

			// Entries are not reset to 0 here; the next successful open replaces the whole array
			// in CountPages().
			for (int i = 0; i < pageHandles.length; i++) {
				if (pageHandles[i] != 0) {
					try {
						EMBJavaSupport.FPDFPageClose(pageHandles[i]);
					} catch (parameterException e) {
					}
				}
			}
			// docHandle is zeroed only when FPDFDocClose succeeds; on parameterException it keeps
			// its value.
			if (fileAccessHandle != 0 && docHandle != 0) {
				try {
					EMBJavaSupport.FPDFDocClose(docHandle);
					docHandle = 0;
				} catch (parameterException e) {
				}
			}

			if (fileAccessHandle != 0) {
				EMBJavaSupport.FSFileReadRelease(fileAccessHandle);
				fileAccessHandle = 0;
			}

			cleanUpFlag = false;
		}
	}

	public synchronized boolean isValid() {
		return fileAccessHandle != 0 && docHandle != 0;
	}

	/**
	 * Not synchronized itself; open() calls it while holding the lock. It returns the cached count
	 * when there is one. With no document it returns 0 and leaves the arrays alone. If the library
	 * throws, pageCount stays 0 and both arrays get length 0.
	 */
	public int CountPages() {
		int nRet = 0;
		if (pageCount != 0) {
			nRet = pageCount;
		} else if (docHandle != 0) {
			try {
				pageCount = EMBJavaSupport.FPDFDocGetPageCount(docHandle);
			} catch (parameterException e) {
			} catch (memoryException e) {
			}

			pageHandles = new int[pageCount];
			TextPageHandles = new int[pageCount];
			nRet = pageCount;
		}
		return nRet;
	}

	/**
	 * Loads the page if needed, then reads its size from the library in page units.
	 */
	public synchronized Constants.Size GetPageSize(int nPageIndex) {
		if (pageHandles[nPageIndex] == 0) {
			InitPage(nPageIndex);
		}
		return new Constants.Size(EMBJavaSupport.FPDFPageGetSizeX(pageHandles[nPageIndex]),
				EMBJavaSupport.FPDFPageGetSizeY(pageHandles[nPageIndex]));
	}

	/**
	 * Callbacks fired from open(): onBeforeLoading before the decrypted data and file are handed
	 * to the library, and onDocumentLoaded after the page count is known. Neither fires when the
	 * file is missing or the same path is already open, and onDocumentLoaded does not fire when
	 * loading throws.
	 */
	public interface PDFLoadingListener {
		public void onDocumentLoaded(String newPath);

		public void onBeforeLoading(String oldPath, String newPath, boolean alreadyOpened);
	}

	private static class PdfContainerHolder {
		private static PdfContainerNewLib sInstance = new PdfContainerNewLib();
	}

	/**
	 * Only empties the listener list; the instance and any open document stay as they are.
	 */
	public static void releaseInstance(){
		if (PdfContainerHolder.sInstance != null) {
			PdfContainerHolder.sInstance._listeners.clear();
		}
	}
	
	/**
	 * Same as the overload below with alpha 0.
	 */
	public synchronized Bitmap getPageBitmap(Bitmap bitmap, int nPageIndex, int nX, int nY, int sizeX, int sizeY,
			float scaleX, float scaleY) throws Exception {
		return getPageBitmap(bitmap, nPageIndex, nX, nY, sizeX, sizeY, scaleX, scaleY, 0);
	}

	/**
	 * Creates an ARGB_8888 bitmap of sizeX by sizeY when none is given. The page is rendered at
	 * its own size times the scales, so a 600x800 page with scale 2 becomes 1200x1600, of which a
	 * sizeX by sizeY window at nX,nY lands in the bitmap. A page with a zero dimension returns
	 * null. IllegalArgumentException is wrapped; library exceptions propagate.
	 */
	public synchronized Bitmap getPageBitmap(Bitmap bitmap, int nPageIndex, int nX, int nY, int sizeX, int sizeY,
			float scaleX, float scaleY, int alpha) throws Exception {
		Bitmap newBitmap = bitmap;

		if (bitmap == null) {
			newBitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
		}

		if (pageHandles[nPageIndex] == 0) {
			InitPage(nPageIndex);
		}

		try {
			Constants.Size size = GetPageSize(nPageIndex);
			if (size.width > 0 && size.height > 0) {
				RenderPage(newBitmap, nPageIndex, nX, nY, scaleX, scaleY, (int) size.width, (int) size.height, sizeX,
						sizeY, alpha);
			} else {
				newBitmap = null;
			}
			return newBitmap;
		} catch (IllegalArgumentException e) {
			throw new Exception(e);
		}
	}

	/**
	 * The page size is only checked for being non-zero. Rendering uses sizeX by sizeY as the page
	 * box at scale 1 and alpha 255, so the page is stretched to fit the bitmap.
	 */
	public synchronized Bitmap getPageBitmap(Bitmap bitmap, int nPageIndex, int nX, int nY, int sizeX, int sizeY)
			throws Exception {
		if (pageHandles[nPageIndex] == 0) {
			InitPage(nPageIndex);
		}

		try {
			Constants.Size size = GetPageSize(nPageIndex);
			if (size.width > 0 && size.height > 0) {
				RenderPage(bitmap, nPageIndex, nX, nY, 1, 1, sizeX, sizeY, sizeX, sizeY, 255);
			} else {
				bitmap = null;
			}
			return bitmap;
		} catch (IllegalArgumentException e) {
			throw new Exception(e);
		}
	}

	/**
	 * Static synchronized, so it locks the class rather than the instance and is not ordered
	 * against instance methods. It tears down and re-initialises the library, but handles held in
	 * the singleton's fields are left as they are.
	 */
	public synchronized static void resetMemory() {
		EMBJavaSupport.FSDestroyLibrary();
		EMBJavaSupport.FSMemDestroyMemory();

		try {
			EMBJavaSupport.FSMemInitFixedMemory(0x3000000);
			EMBJavaSupport.FSInitLibrary(0);
			EMBJavaSupport.FSUnlock("YOUR_LICENSE_SN", "YOUR_LICENSE_KEY");
		} catch (parameterException e) {

		} catch (invalidLicenseException ie) {

		}

	}

	/**
	 * Always allocates a fresh sizeX by sizeY bitmap and renders at scale 1 with alpha 0.
	 */
	public synchronized Bitmap getPageBitmap(int nPageIndex, int nX, int nY, int sizeX, int sizeY) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
		return getPageBitmap(bitmap, nPageIndex, nX, nY, sizeX, sizeY, 1, 1);
	}

	/**
	 * Not synchronized; it loads and parses the page on every call, allocates the text-page array
	 * if missing and loads the text page once. Exceptions are swallowed and leave the entry at 0.
	 */
	public void initTextPage(int nPageIndex) {
		InitPage(nPageIndex);
		if (TextPageHandles == null) {
			TextPageHandles = new int[pageCount];
		}
		try {
			if (TextPageHandles[nPageIndex] == 0) {
				TextPageHandles[nPageIndex] = EMBJavaSupport.FPDFTextLoadPage(pageHandles[nPageIndex]);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns -1 when loading or counting throws.
	 */
	public int getRectCount(int nPageIndex, int start, int count) {
		int pdfCount = -1;
		try {
			initTextPage(nPageIndex);
			pdfCount = EMBJavaSupport.FPDFTextCountRects(TextPageHandles[nPageIndex], start, count);
		} catch (Exception e) {

		}
		return pdfCount;
	}

	/**
	 * Returns "" when the character count is 0 or the -1 failure value; the count is read twice,
	 * once for the check and once as the length.
	 */
	public String getText(int nPageIndex) {
		String text = "";
		initTextPage(nPageIndex);

		if (getCharCount(nPageIndex) > 0) {
			text = EMBJavaSupport.FPDFTextGetText(TextPageHandles[nPageIndex], 0, getCharCount(nPageIndex));
		}
		return text;
	}

	/**
	 * The holder is left untouched when the page has no characters or the library call throws.
	 */
	public void getTextInfo(int nPageIndex, FoxitPDFTextHolder holder) {
		initTextPage(nPageIndex);
		if (getCharCount(nPageIndex) > 0) {
			try {
				holder.setWholeText(EMBJavaSupport.FPDFTextGetUnicodeArray(TextPageHandles[nPageIndex]));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns "" when loading or extraction throws.
	 */
	public String getText(int nPageIndex, int start, int count) {
		String text = "";
		try {
			initTextPage(nPageIndex);
			text = EMBJavaSupport.FPDFTextGetText(TextPageHandles[nPageIndex], start, count);
		} catch (Exception e) {

		}
		return text;
	}

	/**
	 * 0 means a page without text; -1 means loading or counting failed.
	 */
	public int getCharCount(int nPageIndex) {
		int pdfCount = -1;
		try {
			initTextPage(nPageIndex);
			pdfCount = EMBJavaSupport.FPDFTextCountChars(TextPageHandles[nPageIndex]);
		} catch (Exception e) {

		}
		return pdfCount;
	}

	/**
	 * Returns the character's rectangle in page coordinates, or null when anything throws.
	 */
	public RectF getRect(int nPageIndex, int charIndex) {
		RectF rect = null;
		try {
			initTextPage(nPageIndex);

			EMBJavaSupport.RectangleF rect2 = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[nPageIndex], charIndex);

			rect = new RectF(rect2.left, rect2.top, rect2.right, rect2.bottom);
		} catch (Exception e) {

		}
		return rect;
	}

	/**
	 * Converts the character rectangle to device coordinates with rotation 0. The library
	 * rectangle is returned directly as a RectF, or null on failure.
	 */
	public RectF getRect(int nPageIndex, int charIndex, int startX, int startY, int sizeX, int sizeY) {
		EMBJavaSupport.RectangleF rect = null;
		try {
			initTextPage(nPageIndex);

			rect = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[nPageIndex], charIndex);
			EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[nPageIndex], startX, startY, sizeX, sizeY, 0, rect);
		} catch (Exception e) {
			rect = null;
		}
		return rect;
	}

	/**
	 * Returns null when the page has no text-page handle. Otherwise the array length equals the
	 * rectangle count reported for start and count, and each entry is converted to device
	 * coordinates with rotation 0.
	 */
	public RectF[] getRects(int nPageIndex, int start, int count, int startX, int startY, int sizeX, int sizeY) {
		RectF[] rectsRect2 = null;

		initTextPage(nPageIndex);

		int nTextPage = TextPageHandles[nPageIndex];

		if (nTextPage != 0) {
			int nRects = EMBJavaSupport.FPDFTextCountRects(nTextPage, start, count);
			rectsRect2 = new RectF[nRects];
			for (int j = 0; j < nRects; j++) {

				EMBJavaSupport.RectangleF rect2 = EMBJavaSupport.FPDFTextGetRect(nTextPage, j);
				EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[nPageIndex], startX, startY, sizeX, sizeY, 0, rect2);
				rectsRect2[j] = rect2;
			}
		}
		return rectsRect2;
	}

	/**
	 * Always resets the first-search flag and zeroes the handle. Returns 0 only when a handle
	 * existed and the library's close call returned 0; otherwise -1.
	 */
	public synchronized int CloseFindHandler() {
		int ret = -1;
		bFindFirst = true;

		if (nFindHandler != 0) {
			int nRet = EMBJavaSupport.FPDFTextFindClose(nFindHandler);
			nFindHandler = 0;

			if (nRet == 0) {
				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * Its length is the match length used to count match rectangles; null or empty input becomes
	 * "". FindNext() reuses the value left by searchAll() or SearchStart().
	 */
	String _searchingText;

	/**
	 * Collects device rectangles for every match on one page, converted against the page's own
	 * size at rotation 0. Example: a five-letter term makes each match count rectangles over 5
	 * characters from the match index. The find handle is closed at the end, so any SearchStart()
	 * session sharing nFindHandler ends too.
	 */
	public synchronized List<RectF> searchAll(int nPageIndex, String strFindWhat) {
		List<RectF> listRect = new ArrayList<RectF>();

		initTextPage(nPageIndex);

		_searchingText = TextUtils.isEmpty(strFindWhat) ? "" : strFindWhat;

		int nTextPage = TextPageHandles[nPageIndex];

		if (nTextPage != 0) {
			nFindHandler = EMBJavaSupport.FPDFTextFindStart(nTextPage, strFindWhat, 4L, 0);
			if (nFindHandler != 0) {
				// the current result is read before moving to the next one
				int nRet = 1;
				while (nRet == 1) {
					nCurFindIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(nFindHandler);
					if (nCurFindIndex >= 0) {
						int length = _searchingText.length();
						nFindRects = EMBJavaSupport.FPDFTextCountRects(nTextPage, nCurFindIndex, length);
						if (nFindRects > 0) {
							rcFind = new RectF[nFindRects];
							for (int i = 0; i < nFindRects; i++) {
								EMBJavaSupport.RectangleF rc = EMBJavaSupport.FPDFTextGetRect(nTextPage, i);
								// The page is already loaded here, so GetPageSize() only reads the
								// size.
								EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[nPageIndex], 0, 0,
										(int) GetPageSize(nPageIndex).width, (int) GetPageSize(nPageIndex).height, 0,
										rc);
								rcFind[i] = new RectF();
								rcFind[i].left = rc.left;
								rcFind[i].top = rc.top;
								rcFind[i].right = rc.right;
								rcFind[i].bottom = rc.bottom;
							}

							// rcFind is replaced for each match, so after the loop it holds only
							// the last match's rectangles.
							listRect.addAll(Arrays.asList(rcFind));

						}
					}
					// The loop continues only while this call returns 1.
					nRet = EMBJavaSupport.FPDFTextFindNext(nFindHandler);
				}
			}
		}

		CloseFindHandler();

		return listRect;

	}

	/**
	 * Opens a find handle that stays open until CloseFindHandler(). FindNext() advances before
	 * reading, and its rectangle count, or 0, is returned.
	 */
	public synchronized int SearchStart(int nPageIndex, String strFindWhat) {
		int nFindRectNum = 0;

		initTextPage(nPageIndex);

		_searchingText = TextUtils.isEmpty(strFindWhat) ? "" : strFindWhat;

		int nTextPage = TextPageHandles[nPageIndex];

		if (nTextPage != 0) {
			nFindHandler = EMBJavaSupport.FPDFTextFindStart(nTextPage, strFindWhat, 4L, 0);
			if (nFindHandler != 0) {
				bFindFirst = false;
				nFindRectNum = FindNext(nPageIndex);
			}
		}
		return nFindRectNum;
	}

	/**
	 * Advances the shared handle, then reads the match index. Rectangles are stored in page
	 * coordinates, unlike searchAll(). When no match index is returned, rcFind keeps its previous
	 * contents and 0 is returned.
	 */
	public synchronized int FindNext(int nPageIndex) {
		int nFindRectNum = 0;
		initTextPage(nPageIndex);

		int nTextPage = TextPageHandles[nPageIndex];
		if (nTextPage != 0 && nFindHandler != 0) {

			EMBJavaSupport.FPDFTextFindNext(nFindHandler);
			EMBJavaSupport.FPDFTextGetText(nTextPage, 0, 100);

			nCurFindIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(nFindHandler);

			if (nCurFindIndex >= 0) {
				int length = _searchingText.length();
				nFindRects = EMBJavaSupport.FPDFTextCountRects(nTextPage, nCurFindIndex, length);
				rcFind = new RectF[nFindRects];
				EMBJavaSupport.RectangleF rc2 = null;
				for (int i = 0; i < nFindRects; i++) {
					rc2 = new EMBJavaSupport.RectangleF();
					rc2 = EMBJavaSupport.FPDFTextGetRect(nTextPage, i);

					rcFind[i] = new RectF();
					rcFind[i].left = rc2.left;
					rcFind[i].top = rc2.top;
					rcFind[i].right = rc2.right;
					rcFind[i].bottom = rc2.bottom;
				}

				nFindRectNum = nFindRects;
			}
		}
		return nFindRectNum;
	}

	/**
	 * Returns the array itself, not a copy; it is null until a match has been found.
	 */
	public RectF[] getRects() {
		return rcFind;
	}

	/**
	 * Converts pf in place with rotation 0; on parameterException pf keeps its input values. The
	 * page must already be loaded.
	 */
	public void deviceToPagePointF(int nPageIndex, int fx, int fy, int sizeX, int sizeY, PointF pf) {
		try {
			EMBJavaSupport.PointF pff = new EMBJavaSupport.PointF(pf.x, pf.y);
			EMBJavaSupport.FPDFPageDeviceToPagePointF(pageHandles[nPageIndex], fx, fy, sizeX, sizeY, 0, pff);
			pf.x = pff.x;
			pf.y = pff.y;
		} catch (parameterException e) {
			postToLog(e.getMessage());
		}
	}

	/**
	 * Does not load the page, so an earlier call must have created the page handle; rotation is
	 * fixed at 0.
	 */
	public void pagePointToDevicePoint(int nPageIndex, int fx, int fy, int sizeX, int sizeY, Point pf) {
		EMBJavaSupport.Point pff = new EMBJavaSupport.Point(pf.x, pf.y);
		EMBJavaSupport.FPDFPagePageToDevicePoint(pageHandles[nPageIndex], fx, fy, sizeX, sizeY, 0, pff);
		pf.x = pff.x;
		pf.y = pff.y;
	}

	public void pagePointToDevicePointF(int nPageIndex, int fx, int fy, int sizeX, int sizeY, PointF pf) {
		EMBJavaSupport.PointF pff = new EMBJavaSupport.PointF(pf.x, pf.y);
		EMBJavaSupport.FPDFPagePageToDevicePointF(pageHandles[nPageIndex], fx, fy, sizeX, sizeY, 0, pff);
		pf.x = pff.x;
		pf.y = pff.y;
	}

	/**
	 * A code of 0 yields null. The cast to char keeps only the low 16 bits, so 0x1F600 becomes
	 * 0xF600.
	 */
	private Character getCharAtIndex(int nPageIndex, int index) {

		long encoding = EMBJavaSupport.FPDFTextGetUnicode(TextPageHandles[nPageIndex], index);
		if (encoding == 0) {
			return null;
		} else {
			return new java.lang.Character((char) encoding);
		}
	}

	/**
	 * Uses default hit tolerances of 15 horizontally and 10 vertically.
	 */
	public int getCharIndex(int nPageIndex, PointF pf) {
		return getCharIndex(nPageIndex, pf, 15, 10);
	}

	public int getCharIndex(int nPageIndex, PointF pf, int tolerance_x, int tolerance_y) {
		initTextPage(nPageIndex);

		return EMBJavaSupport.FPDFTextGetCharIndexAtPos(TextPageHandles[nPageIndex], pf.x, pf.y, tolerance_x,
				tolerance_y);

	}

	/**
	 * Does not load the text page, so an earlier text call for this page is needed; the library
	 * point is returned as an Android Point.
	 */
	public Point getOrigin(int nPageIndex, int index) {

		EMBJavaSupport.Point p = new EMBJavaSupport.Point();
		EMBJavaSupport.FPDFTextGetCharOrigin(TextPageHandles[nPageIndex], index, p);
		return p;

	}

	/**
	 * Loads the text page first, then fills a new box for the character at index.
	 */
	public EMBJavaSupport.RectangleF getCharBox(int nPageIndex, int index) {

		EMBJavaSupport.RectangleF p3 = new EMBJavaSupport.RectangleF();
		initTextPage(nPageIndex);

		EMBJavaSupport.FPDFTextGetCharBoxF(TextPageHandles[nPageIndex], index, p3);
		return p3;

	}
}
