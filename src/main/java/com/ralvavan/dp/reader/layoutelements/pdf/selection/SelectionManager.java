/*
 * Turns gesture events into text selection and annotation editing on PDF views, working on one
 * AnnotationOverlay at a time through a weak reference. Before the overlay's selection detector
 * can act, the PDF for the touched display context must be open in the shared PdfContainerNewLib.
 * That load runs on the container's executor. While it runs, the starting touch is kept as a
 * synthetic MotionEvent and is handed to the detector on the main thread once the document has
 * loaded. Scale gestures suspend or drop a selection, and loads of other documents pause it until
 * it can be reopened.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.AnnotationEnhancer;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomisationListener;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.layoutelements.pdf.data.FoxitAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.FoxitTextSelectionSegmentFinder.HorizontalIndexFinder;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.FoxitTextSelectionSegmentFinder.VerticalIndexFinder;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDetector.SelectingState;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib.PDFLoadingListener;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.os.Task;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives selection stage callbacks and publishes the most recently constructed instance through
 * getInstance until release is called.
 */
public class SelectionManager implements SelectionStageListener {

	/**
	 * Context the helper, selector and loading work against; it is replaced only by a non-null
	 * context that is not equal to it.
	 */
	private DisplayContext _currentSelectionContext;
	private ContextHelper _contextHelper;
	private PDFTextHelper _foxitPDFTextHelper;
	private PDFTextSelector _foxitPDFTextSelector;

	/**
	 * Set before a selection load is posted and cleared by that load's listener; while it is set,
	 * openSelectionContext does nothing and touch-up gestures discard _savedEvent.
	 */
	private AtomicBoolean _selectionContextLoading = new AtomicBoolean(false);
	/**
	 * Set when a load of another PDF displaces the selection context; cleared when the selection's
	 * own load finishes.
	 */
	private AtomicBoolean _paused = new AtomicBoolean(false);

	private FoxitAnnotationProvider _annotationProvider;
	/**
	 * Every use re-checks get() for null, since the overlay may have been collected; null here
	 * means no overlay is tracked.
	 */
	private WeakReference<AnnotationOverlay> _selectingOverlay;

	/**
	 * Posted to the main looper from the executor thread, so the overlay is only touched on the UI
	 * thread.
	 */
	private Runnable _selectionContextLoadedCallback;

	/**
	 * Event built in view-local coordinates while loading; it is passed to the detector once the
	 * load finishes and then cleared.
	 */
	private MotionEvent _savedEvent;

	/**
	 * While set, long presses do not start a selection and openSelectionContext does not load the
	 * PDF.
	 */
	private boolean _zooming = false;

	private PDFLoadingListener _selectionLoadingListener;

	private OnPDFTextSelectionListener _selectionListener;

	/**
	 * Overwritten by each construction and cleared by release.
	 */
	private static SelectionManager _instance;

	private DefaultAnnotationDecorator _annotationDecorator;
	private AnnotationCustomisationListener _customisationListener;

	/**
	 * Set when an existing annotation is being edited; cleared by resetSelection.
	 */
	private boolean _editing = false;

	public static SelectionManager getInstance() {
		return _instance;
	}

	/**
	 * Builds the text helper, the selector with its index finders and the customiser, and
	 * registers a container listener so other loads pause selection. The instance is published
	 * last.
	 */
	public SelectionManager(ContextHelper contextHelper, AnnotationsManager annotationManager) {
		_annotationProvider = new FoxitAnnotationProvider(contextHelper.getApplicationContext(), annotationManager);

		_selectionContextLoadedCallback = new Runnable() {
			@Override
			public void run() {
				onSelectionContextLoaded();
			}
		};
		_foxitPDFTextHelper = new FoxitPDFTextHelper(PdfContainerNewLib.getInstance(),
				null);
		_foxitPDFTextSelector = new FoxitTextSelector(_foxitPDFTextHelper,
				null);
		_contextHelper = contextHelper;

		HorizontalIndexFinder horizontalFinder = new HorizontalIndexFinder();
		VerticalIndexFinder verticalFinder = new VerticalIndexFinder();

		_foxitPDFTextSelector.addFinder(horizontalFinder);
		_foxitPDFTextSelector.addFinder(verticalFinder);

		_selectionLoadingListener = new PDFLoadingListener() {
			@Override
			public void onBeforeLoading(String oldPDFPath, String newPDFPath, boolean isSamePDF) {
				// Only a load of a different path than the selection context's pauses selection;
				// reloading the same PDF leaves it running.
				if (_currentSelectionContext != null && !_currentSelectionContext.getPdfPath().equals(newPDFPath)) {
					pauseSelection();
				}
			}

			@Override
			public void onDocumentLoaded(String pdfPath) {
				// Any finished document load triggers a resume attempt, which forces the selection
				// PDF to reload.
				if (_paused.get()) {
					resumeSelection();
				}
			}
		};
		PdfContainerNewLib.getInstance().registerListener(_selectionLoadingListener);
		_customiser = new SelectionCustomiser(new SelectionCustomisationListener() {
			@Override
			public void copied() {
				// Shows a short confirmation using the selecting overlay's Android context.
				Toast.makeText(_selectingOverlay.get().getContext(), "Copied", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void customized() {
				if (isSelecting()) {
					// Makes the customiser's annotation the overlay's working annotation so the
					// change is drawn at once.
					_selectingOverlay.get().setWorkingAnnotation(_customiser.getCustomzingAnnotation());
					_selectingOverlay.get().invalidate();
				}
			}

			@Override
			public void saved(Annotation annotation, Boolean success) {
				// Only successfully saved text annotations are kept on hold by the overlay.
				if (success && isSelecting() && annotation instanceof PDFTextAnnotation) {
					_selectingOverlay.get().holdAnnotation((PDFTextAnnotation) annotation);
				}
			}

			@Override
			public void deleted(Annotation annotation) {
				if (isSelecting()) {
					_selectingOverlay.get().removeAnnotation(annotation);
				}
				// A deletion ends the selection even when no selection is active.
				onEndSelection();
			}

			@Override
			public void closed(Annotation annotation) {
				// Closing ends selection only while the customiser has both a mode and an
				// annotation.
				if (_customiser.getMode() != null && _customiser.getCustomzingAnnotation() != null) {
					onEndSelection();
				}
			}
		}, _contextHelper, _foxitPDFTextHelper, _annotationProvider);

		_instance = this;
	}

	private void resumeSelection() {
		// All four conditions must hold; the load uses reopen=true so it runs even if the
		// container reports the path as open.
		if (_paused.get() && !_selectionContextLoading.get() && _currentSelectionContext != null &&
				_selectingOverlay != null && _selectingOverlay.get() != null) {
			openSelectionedPDF(true);
		}
	}

	private void pauseSelection() {
		// Only the first pause acts; the detector waits in LOADING_CONTEXT with the cursor off
		// until the reload completes.
		if (!_paused.get() && isSelecting()) {
			_paused.set(true);
			_selectingOverlay.get().getSelectionDetector().changeState(SelectingState.LOADING_CONTEXT);
			_selectingOverlay.get().desactivateCursor();
		}
	}

	public FoxitAnnotationProvider getFoxitAnnotationProvider() {
		return _annotationProvider;
	}

	public void startZoom() {
		// Repeated scale events do nothing until endZoom clears the flag.
		if (!_zooming) {
			_zooming = true;
			if (_selectingOverlay != null) {
				AnnotationOverlay overlay = _selectingOverlay.get();
				if (overlay != null && overlay.getWorkingAnnotation() != null) {
					// A selection still in its long-press stage is dropped; any other active
					// selection is kept but stops taking touches.
					if (overlay.getSelectionDetector().getState() == SelectingState.LONGPRESSED) {
						overlay.resetSelection();
						onEndSelection();
					} else {
						overlay.desactivateTouch();
					}
					overlay.setShowCarets(false);
				}
			}
		}
	}

	public void endZoom() {
		// Clearing the flag first lets openSelectionContext load the PDF it skipped during the
		// zoom.
		_zooming = false;
		if (_selectingOverlay != null) {
			AnnotationOverlay overlay = _selectingOverlay.get();
			if (overlay != null && overlay.getWorkingAnnotation() != null) {
				overlay.activateTouch();
				openSelectionContext(overlay.getDisplayContext());
			}
		}
	}

	private SelectionCustomiser _customiser;

	@Override
	public void onCustomiseSelection(Annotation annotation) {
		if (isSelecting()) {
			_customiser.onCustomiseSelection(annotation);
		}
	}

	@Override
	public void onEndSelection() {
		if (isSelecting()) {
			// The customiser saves only while a selection is active, and it does so before
			// resetSelection drops the overlay reference.
			_customiser.save();
		}
		_customiser.onEndSelection();
		resetSelection();
	}

	private void resetSelection() {
		// If the overlay was collected, the reference, saved event and editing flag are left
		// unchanged.
		if (_selectingOverlay != null && (_selectingOverlay.get() != null)) {
			_selectingOverlay.get().resetSelection();
			_selectingOverlay = null;
			_savedEvent = null;
			_editing = false;
		}
	}

	/**
	 * True only with a live overlay that holds a working annotation.
	 */
	public boolean isSelecting() {
		return _selectingOverlay != null && _selectingOverlay.get() != null
				&& _selectingOverlay.get().getWorkingAnnotation() != null;
	}

	private boolean startSelection(Point point) {
		// Null for points outside any PDF view, so no overlay is prepared.
		AbsLEPDF pdfView = getPDFView(point);
		if (pdfView == null) {
			return false;
		}
		prepareSelectingOverlay(pdfView.getAnnotationOverlay());
		return forwardSelection(point, getPDFCoordinateFor(point, pdfView));
	}

	private boolean forwardSelection(Point point, Point pdfPoint) {
		// If this call starts a load, the press is saved as ACTION_DOWN to be passed on later; if
		// the overlay is already loaded, the long press goes straight to the detector. If neither
		// holds, nothing is forwarded, yet true is still returned.
		openSelectionContext(point);
		if (_selectionContextLoading.get()) {
			_savedEvent = getMockEvent(pdfPoint, MotionEvent.ACTION_DOWN);
		} else if (_selectingOverlay.get().isLoaded()) {
			_selectingOverlay.get().activateTouch();
			_selectingOverlay.get()
					.getSelectionDetector()
					.onLongPress(getMockEvent(pdfPoint, MotionEvent.ACTION_DOWN));
		}

		return true;
	}

	private boolean startEditing(AnnotationOverlay overlay, PDFTextAnnotation annotation, Point point,
			Point pdfcoordinates) {
		if (annotation == null) {
			return false;
		}

		prepareSelectingOverlay(overlay);
		// The annotation moves from the overlay's drawn set into the working slot, and its excerpt
		// becomes the current selection in EDITING state.
		overlay.setWorkingAnnotation(annotation);
		overlay.removeAnnotation(annotation);
		overlay.getSelectionDetector().changeState(SelectingState.EDITING);
		overlay.getSelectionDetector().setCurrentSelection(annotation.getExcerpt());

		_editing = true;
		openSelectionContext(point);

		if (_selectionContextLoading.get()) {
			// Editing uses ACTION_UP, unlike the ACTION_DOWN stored when a new selection starts.
			_savedEvent = getMockEvent(pdfcoordinates, MotionEvent.ACTION_UP);
		} else if (!_selectingOverlay.get().isLoaded()) {
			return true;
		} else {
			_selectingOverlay.get()
					.getSelectionDetector()
					.onTouch(_selectingOverlay.get(), getMockEvent(pdfcoordinates, MotionEvent.ACTION_UP));
		}

		return true;
	}

	private PDFTextAnnotation getAnnotation(AnnotationOverlay overlay, Point point) {
		// A null overlay gives no annotation.
		if (overlay == null) {
			return null;
		}

		PDFTextAnnotation annot = null;

		if (overlay != null) {
			annot = overlay.getTextAnnotation(point, 10, 10);
		}

		return annot;
	}

	/**
	 * Returns true when the gesture was consumed. Scale only starts the zoom and returns false. A
	 * long press on a PDF ends any active selection and starts a new one. A tap on an annotation
	 * starts editing it; otherwise a tap ends the tracked selection and returns whether that
	 * selection held anything. A touch-up is forwarded as ACTION_UP to a detector that is not
	 * IDLE.
	 */
	public boolean translate(EventWellInformation event) {
		if (event._type == GestureHandler.GestureType.Scale) {
			startZoom();
		} else if (event._type == GestureHandler.GestureType.LongPress) {
			if (!_zooming && getContextHelper().isViewPDFAt(event._point)) {
				if (isSelecting()) {
					onEndSelection();
				}
				startSelection(event._point);
				return true;
			}
		} else if (event._type == GestureHandler.GestureType.SingleTapUpConfirmed) {
			if (hasAnnotation(event._point)) {
				if (isSelecting()) {
					onEndSelection();
				}
				return startEditing(event._point);
			} else if (_selectingOverlay != null && (_selectingOverlay.get() != null)) {
				boolean hadSelection = _selectingOverlay.get().getSelectionDetector().getCurrentSelection() != null;
				onEndSelection();
				return hadSelection;
			}
		} else if (event._type == GestureHandler.GestureType.TouchUp) {
			if (_selectionContextLoading.get()) {
				// Dropping the saved event means the loaded callback passes null to the detector.
				_savedEvent = null;
				return true;
			} else {
				AbsLEPDF pdfView = getPDFView(event._point);
				// The event is consumed here even when the detector is IDLE and gets nothing.
				if (pdfView != null && _selectingOverlay != null) {
					if (_selectingOverlay.get() != null
							&& _selectingOverlay.get().getSelectionDetector().getState() != SelectingState.IDLE) {
						_selectingOverlay.get()
								.getSelectionDetector()
								.onTouch(pdfView, getMockEvent(getPDFCoordinateFor(event._point, pdfView), MotionEvent.ACTION_UP));
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean startEditing(Point point) {
		// False when the point has no PDF view or no annotation under it.
		boolean editing = false;
		AbsLEPDF pdfView = getPDFView(point);
		if (pdfView != null) {
			PDFTextAnnotation annot = getAnnotation(pdfView.getAnnotationOverlay(),
					getPDFCoordinateFor(point, pdfView));
			if (annot != null) {
				editing = startEditing(pdfView.getAnnotationOverlay(), annot, point, getPDFCoordinateFor(point, pdfView));
			}
		}
		return editing;
	}

	private AbsLEPDF getPDFView(Point point) {
		AbsLEPDF pdfView;
		if (!getContextHelper().isViewPDFAt(point)) {
			pdfView = null;
		} else {
			View view = _contextHelper.getViewAt(point);
			// The cast relies on the isViewPDFAt check above.
			pdfView = view == null ? null : (AbsLEPDF) view;
		}

		return pdfView;
	}

	private boolean hasAnnotation(Point point) {
		return getAnnotation(point) != null;
	}

	private PDFTextAnnotation getAnnotation(Point point) {
		AbsLEPDF pdfView = getPDFView(point);
		return pdfView == null ? null : getAnnotation(pdfView.getAnnotationOverlay(), getPDFCoordinateFor(point,
				pdfView));
	}

	private MotionEvent getMockEvent(Point pdfCoordinates, int event) {
		// Down time is now and event time is 100 ms later, at view-local coordinates with meta
		// state 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, event,
				pdfCoordinates.x, pdfCoordinates.y, 0);
	}

	public boolean isLoadind() {
		return _selectionContextLoading.get();
	}

	public void stopContextRefresh() {
		// With no stored context, the next non-null context always counts as changed.
		_currentSelectionContext = null;
	}

	private void prepareSelectingOverlay(AnnotationOverlay overlay) {
		// Edited more then one overlay
		if (_selectingOverlay != null && _selectingOverlay.get() != null) {
			if (_selectingOverlay.get().equals(overlay)) {
				overlay.restoreAnnotationOnHold();
				overlay.invalidate();
			}
			_selectingOverlay.get().resetSelection();
			_selectingOverlay.clear();
		}
		_selectingOverlay = new WeakReference<AnnotationOverlay>(overlay);
	}

	private Point getPDFCoordinateFor(Point point, AbsLEPDF pdf) {
		int[] loc = new int[2];
		pdf.getLocationOnScreen(loc);
		// Subtracts the view's screen origin; a view at (100,200) and a touch at (150,260) give
		// (50,60).
		return new Point(point.x - loc[0], point.y - loc[1]);
	}

	public void openSelectionContext(DisplayContext context) {
		// The helper and selector get the context only when it changed, and the load is deferred
		// while zooming.
		if (!isLoadind()) {
			if (refreshCurrentContext(context)) {
				updateHelperContext(_currentSelectionContext);
			}

			if (!_zooming) {
				openSelectionedPDF(false);
			}
		}
	}

	/**
	 * Call asynchronous pdf loading
	 * 
	 * @param point
	 */
	public void openSelectionContext(Point point) {
		openSelectionContext(_contextHelper.getContextFor(point));
	}

	private void openSelectionedPDF(boolean reopen) {
		// The flag and the detector state are set before posting, so gestures that arrive during
		// the load see it as loading.
		if (!contextIsLoaded(_currentSelectionContext) || reopen) {
			_selectionContextLoading.set(true);
			_selectingOverlay.get().getSelectionDetector().changeState(SelectingState.LOADING_CONTEXT);
			openPDF(_currentSelectionContext.getPdfPath(),
					_currentSelectionContext.getPagetNumber(), new PDFLoadingListener() {
						@Override
						public void onBeforeLoading(String oldPDFPath, String newPDFPath, boolean isSamePDF) {
						}

						@Override
						public void onDocumentLoaded(String pdfPath) {
							// Runs on the executor thread; the flags are cleared after posting, so
							// the main-thread callback may run once they are already clear.
							Looper mainLooper = Looper.getMainLooper();
							Handler h = new Handler(mainLooper);
							h.post(_selectionContextLoadedCallback);
							_selectionContextLoading.set(false);
							_paused.set(false);
						}
					});
		}
	}

	private boolean contextIsLoaded(DisplayContext contextToCheck) {
		// Matches by PDF path only; the page number is not compared.
		return contextToCheck != null && PdfContainerNewLib.getInstance().isPdfDocumentOpened()
				&& PdfContainerNewLib.getInstance().getPDFPath().equals(contextToCheck.getPdfPath());
	}

	private void openPDF(final String pdfPath, final int pageNumber, final PDFLoadingListener listener) {
		// A null path posts nothing and the listener is never called.
		if (pdfPath != null) {
			PdfContainerNewLib.getExecutor().post(new Task<String, Void>(pdfPath) {

				@Override
				public Void doInBackground() {
					// Opening the document, preparing the text page and notifying run in this
					// order on the executor thread.
					PdfContainerNewLib.getInstance().open(_data);
					PdfContainerNewLib.getInstance().initTextPage(pageNumber);
					listener.onDocumentLoaded(_data);
					return null;
				}

				@Override
				public void postExecute(Void result) {}
			});
		}
	}

	private void changeHighlightColor(final int color) {
		// Posted to the main thread; it recolours the working annotation's highlight paint if
		// present and redraws either way.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				if (_selectingOverlay != null && _selectingOverlay.get() != null
						&& _selectingOverlay.get().getWorkingAnnotation() != null) {
					FoxitTextHighlight highligh = _selectingOverlay.get().getWorkingAnnotation()
							.get(FoxitTextHighlight.class);
					if (highligh != null) {
						highligh.getDrawOption().getPaint().setColor(color);
					}
					_selectingOverlay.get().invalidate();
				}
			}
		});
	}

	private void onSelectionContextLoaded() {
		if (_selectingOverlay != null && (_selectingOverlay.get() != null)) {
			AnnotationOverlay overlay = _selectingOverlay.get();
			if (overlay != null) {
				// Passes the context and any saved press to the detector, turns the cursor back on
				// and discards the event.
				overlay.getSelectionDetector().onContextLoaded(_currentSelectionContext, _savedEvent);
				overlay.activateCursor();
				_savedEvent = null;
			}
		} else {
			_savedEvent = null;
		}
	}

	public void loadContext(final DisplayContext contextToLoad, final ContextLoadedListener callback) {
		// Loads the context's PDF on the executor and calls back on that thread, without touching
		// selection flags or state.
		PDFLoadingListener internalListener = new PDFLoadingListener() {

			@Override
			public void onDocumentLoaded(String pdfPath) {
				callback.onContextLoaded(contextToLoad);
			}

			@Override
			public void onBeforeLoading(String oldPDFPath, String newPDFPath, boolean isSamePDF) {

			}
		};
		openPDF(contextToLoad.getPdfPath(), contextToLoad.getPagetNumber(), internalListener);
	}

	/**
	 * Refresh the current selection context
	 * 
	 * @param contextToRefresh
	 *            The new context
	 * @return true if context changed (not the same)
	 */
	private boolean refreshCurrentContext(DisplayContext contextToRefresh) {
		// The incoming context's margins are zeroed before the comparison, and this changes the
		// caller's object.
		boolean contextChanged = false;
		if (contextToRefresh != null) {
			contextToRefresh.setLeftMargin(0);
			contextToRefresh.setTopMargin(0);
			if (!contextToRefresh.equals(_currentSelectionContext)) {
				_currentSelectionContext = contextToRefresh;
				_currentSelectionContext.setLeftMargin(0);
				_currentSelectionContext.setTopMargin(0);
				contextChanged = true;
			}
		}
		return contextChanged;
	}

	@SuppressWarnings("unused")
	private boolean refreshSelectionContext(Point point) {
		return refreshCurrentContext(_contextHelper.getContextFor(point));
	}

	public void updateHelperContext(DisplayContext context) {
		// The helper and the selector are given the same context.
		_foxitPDFTextHelper.pushContext(context);
		_foxitPDFTextSelector.setContext(context);
	}

	public AnnotationEnhancer getAnnotationEnhancer() {
		return _customiser.getAnnotationEnhncer();
	}

	public OnPDFTextSelectionListener getSelectionListener() {
		return _selectionListener;
	}

	public void setSelectionListener(OnPDFTextSelectionListener _selectionListener) {
		this._selectionListener = _selectionListener;
	}

	public PDFTextHelper getPDFTextHelper() {
		return _foxitPDFTextHelper;
	}

	public void set_foxitPDFTextHelper(PDFTextHelper _foxitPDFTextHelper) {
		this._foxitPDFTextHelper = _foxitPDFTextHelper;
	}

	public PDFTextSelector getPDFTextSelector() {
		return _foxitPDFTextSelector;
	}

	public void setPDFTextSelector(PDFTextSelector textSelector) {
		this._foxitPDFTextSelector = textSelector;
	}

	public ContextHelper getContextHelper() {
		return _contextHelper;
	}

	public void setContextHelper(ContextHelper _contextHelper) {
		this._contextHelper = _contextHelper;
	}

	public FoxitAnnotationProvider getProvider() {
		return _annotationProvider;
	}

	public void setProvider(FoxitAnnotationProvider provider) {
		this._annotationProvider = provider;
	}

	public static void release() {
		_instance = null;
	}

	public static class EventWellInformation {

		public Point _point;
		public MotionEvent _event;
		public GestureHandler.GestureType _type;

		public EventWellInformation(GestureHandler.GestureType type, MotionEvent event, Point point) {
			_type = type;
			_event = event;
			_point = point;
		}
	}

}
