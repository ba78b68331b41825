package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.AppResources.Drawables;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextLoadedListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.CursorListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.OnPDFTextSelectionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDetector;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Define the annotation overlay for a PDF page.<br/>
 * It contains the annotations, but also the most of the selection stuff.<br/>
 * As you can see by the fact it is lazy loaded...<br/>
 * 
 * It is designed to hide all the selection mechanism and text annotation. So we have all-in-one annotation stuff.<br/>
 * 
 * It is to be displayed only while in annotation mode.
 * It is also to be moved/zoomed and cropped within the PDF page holder.<br/>
 * 
 * Annotation are displayed over this overlay ONLY IF annotation MODE on.<br/>
 * 
 * NB : The annotation overlay contains more than one annotations... Annotations are converted into rectangle which contains themselve...<br/>
 * 
 * This explain because we need a {@link AnnotationOverlay#getTextAnnotation(Point, int, int)} method to get a {@link PDFTextAnnotation}.<br/>
 */
public class AnnotationOverlay extends View implements CursorListener
{
    /**
     * Written by onSizeChanged and load and read by refresh, which may run off the UI thread;
     * refresh works on a deep copy and compares it afterwards to catch a swap made during the
     * computation.
     */
    private volatile DisplayContext _displayContext;
    private boolean _showCarets = true;

    private SelectionDetector _selectionDetector;
    private SimpleCursorManager _cursorsManager;
    private PDFTextAnnotation _workingAnnotation;

    private List<IAnnotation> _annotations, _annotationsOnHold, _discardedAnnotations;

    private OnPDFTextSelectionListener _selectionListener;

    private View.OnTouchListener _touchSelectionListener;

    /**
     * Volatile because refresh and the query callback can set it off the UI thread while onDraw
     * reads it. Until it is true, onDraw draws nothing and resetSelection does nothing.
     */
    private volatile boolean _loaded = false;
    private SelectionManager _manager;

    private boolean _selectionActivated = false;

    private String _userId;
    private String _issueId;


    private String _path;
    private String _metadata;

    public AnnotationOverlay(Context context, DisplayContext displayContext, SelectionManager manager, String userId, String issueId, String path, String metadata)
    {
        super(context);
        _displayContext = displayContext;
        _manager = manager;
        _path = path;
        _metadata = metadata;

        // Empty or null ids become "" so the SQL condition and the new annotations always carry a
        // non-null string.
        _userId = (TextUtils.isEmpty(userId) ? "" : userId);
        _issueId = (TextUtils.isEmpty(issueId) ? "" : issueId);
        init();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached overlay gets no deletion events; every add
        // here is paired with the remove in onDetachedFromWindow.
        DispatchListenersManager.getInstance().addListener(OnAnnotationsRefreshedRequest.class, _onAnnotationsRefreshedRequest);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DispatchListenersManager.getInstance().removeListener(OnAnnotationsRefreshedRequest.class, _onAnnotationsRefreshedRequest);
    }

    /**
     * Init method called on creation
     */
    private void init()
    {
        // init cursor manager
        final SimpleCursorManager.SelectionCursor[] cursors =
                { new SimpleCursorManager.SelectionCursor(getContext(), 128, 128, 128, 128).cursor(Drawables.text_select_handle_left, 0.75f, Gravity.CENTER).positionSurface(0.65f, 0.125f),
                        new SimpleCursorManager.SelectionCursor(getContext(), 128, 128, 128, 128).cursor(Drawables.text_select_handle_right, 0.75f, Gravity.CENTER).positionSurface(0.35f,
                                0.125f) };

        // init cursor manager
        _cursorsManager = new SimpleCursorManager(cursors, this);

        // Visible annotations, annotations hidden while being edited, and annotations that failed
        // to compute. An annotation should sit in only one of _annotations and _annotationsOnHold
        // at a time. The visible ones are drawn here while a refresh on the PDF executor (after
        // reloadContext) discards those that fail, so each pass goes through a snapshot. The
        // discarded ones are filled there and cleared by a refresh on the main thread.
        _annotations = new CopyOnWriteArrayList<IAnnotation>();
        _annotationsOnHold = new ArrayList<IAnnotation>();
        _discardedAnnotations = new CopyOnWriteArrayList<IAnnotation>();
    }

    /**
     * Returns a proper {@link ViewGroup.LayoutParams} object for this annotation overlay, matching its parent in both directions.<br/>
     */
    public ViewGroup.LayoutParams getOverlayLayoutParams()
    {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Escapes single quotes so the value can be embedded in a quoted SQL literal.
     */
    private static String escapeSql(String value)
    {
        // Doubling quotes keeps an id such as O'Brien inside its literal: it becomes O''Brien. A
        // null value stays null and is written as the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    private void loadAnnotations()
    {
        // load annotations
        SelectionManager.getInstance().getFoxitAnnotationProvider().find(new ObjectCriteria()
        {

            @Override
            public String getStringConditions()
            {
                return "user_id='" + escapeSql(_userId) + "' AND ref_id='" + escapeSql(_issueId) + "' AND path='" + escapeSql(_path) + "' AND deleted=0";
            }
        }, new AnnotationDataBridge.QueryCallback<List<PDFTextAnnotation>>()
        {
            @Override
            public void onResult(List<PDFTextAnnotation> annotations)
            {
                // An empty result still marks the overlay as loaded so that onDraw and
                // resetSelection start working; there is nothing to compute.
                if (annotations == null || annotations.isEmpty()) {
                    _loaded = true;
                } else {
                    // The list is replaced as a whole rather than merged, so annotations added
                    // before the query returned are dropped.
                    _annotations = new CopyOnWriteArrayList<IAnnotation>(annotations);
                    refresh(false);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_loaded) {
            for (IAnnotation annotation : _annotations) {
                if (annotation instanceof Annotation) {
                    ((Annotation) annotation).draw(canvas);
                }
            }

            if (_workingAnnotation != null) {
                _workingAnnotation.draw(canvas);
            }
        }
    }

    /**
     * Load annotation overlay with the given {@link DisplayContext}
     */
    public void load(DisplayContext context)
    {
        // Margin must always be taken into account directly in annotations
        _displayContext = context;
        // The overlay geometry already includes the page margin, so the margins are zeroed here to
        // keep them from being applied twice.
        _displayContext.setLeftMargin(0);
        _displayContext.setTopMargin(0);

        // onLoaded calls load again, which registers this listener once more; unload removes it.
        _manager.getFoxitAnnotationProvider().getAnnotationsManager().addModificationListener(_modificationListener);

        loadAnnotations();
        initSelection();
    }

    /**
     * Reset current selection
     */
    public void resetSelection()
    {
        if (_loaded) {
            _selectionDetector.resetSelection();
            _workingAnnotation = null;
            // Called after _workingAnnotation is cleared, so the carets are hidden with no
            // annotation attached.
            _cursorsManager.hideCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper());
            restoreAnnotationOnHold(false);
            restoreDiscarded(false);

            refresh(false);
            invalidate();
        }

    }

    private void restoreDiscarded(boolean refresh)
    {
        for (IAnnotation annotation : _discardedAnnotations) {
            if (annotation != null && !_annotations.contains(annotation)) {
                _annotations.add(annotation);
            }
        }

        _discardedAnnotations.clear();

        if (refresh) {
            refresh(false);
        }
    }

    /**
     * Init selection and gesture detector
     */
    private void initSelection()
    {
        initSelectionListener();
        _selectionDetector = new SelectionDetector(getContext(), _manager.getPDFTextSelector(), _selectionListener);
        _touchSelectionListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // While the detector is IDLE the touch returns false and falls through to the
                // views underneath, so the page can still pan and zoom.
                if (_selectionDetector.getState() != SelectionDetector.SelectingState.IDLE) {
                    return _selectionDetector.onTouch(v, event);
                }
                return false;
            }
        };

        setOnTouchListener(_touchSelectionListener);
        // Selection starts off; activateTouch must be called before touches select text.
        desactivateTouch();
    }

    /**
     * Init selection listener
     */
    public final void initSelectionListener()
    {

        _selectionListener = new OnPDFTextSelectionListener()
        {

            private void highlight()
            {
                // The enhancer returns a new decorated instance that replaces the working
                // annotation. Its ratios are then set from the highlight rects relative to the
                // page bounds, so it can be redrawn at any zoom.
                _workingAnnotation = _manager.getAnnotationEnhancer().hilghlight(_workingAnnotation, _manager.getPDFTextHelper(), _manager.getAnnotationEnhancer().getDefaultOptions());
                if (_workingAnnotation.has(FoxitTextHighlight.class)) {
                    FoxitTextHighlight hilight = _workingAnnotation.getDecorator(FoxitTextHighlight.class);
                    hilight.setRatios(AnnotationDrawingHelper.getRatiosFrom(_displayContext.getBounds(), hilight.getEnclosingRects()));
                }
                _workingAnnotation.allowUIThreadComputing(true);
            }

            @Override
            public void onStateChanged(List<SelectionDetector.SelectingState> oldStates, SelectionDetector.SelectingState newState)
            {
            }

            @Override
            public void onSelection(TextExcerpt selection)
            {
                onChangeSelection(selection);
                // The highlight is added only once, while the annotation is not yet decorated;
                // later changes reuse the existing decorator.
                if (!_workingAnnotation.has(FoxitAnnotationDecorator.class)) {
                    highlight();
                }

                // show carets
                if (_cursorsManager.isExpanding()) {
                    _cursorsManager.showCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper(), _displayContext);
                } else {
                    _cursorsManager.hideCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper());
                }

                invalidate();
            }

            @Override
            public void onSelected(TextExcerpt selection)
            {
                onChangeSelection(selection);
                if (!_workingAnnotation.has(FoxitAnnotationDecorator.class)) {
                    highlight();
                }

                // show carets
                _cursorsManager.showCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper(), _displayContext);
                _cursorsManager.stopSelection();
                _manager.onCustomiseSelection(_workingAnnotation);
                invalidate();

            }
        };
    }

    private void onChangeSelection(TextExcerpt selection)
    {
        if (_workingAnnotation == null) {
            // The first selection creates the annotation and stamps it with the owner, issue, path
            // and metadata; later selections only update its excerpt and context.
            _workingAnnotation = new FoxitTextAnnotation(selection, _displayContext, _manager.getPDFTextHelper());
            _workingAnnotation.setUserId(_userId);
            _workingAnnotation.setIssueId(_issueId);
            _workingAnnotation.setPath(_path);
            _workingAnnotation.setMetadata(_metadata);
        } else {
            _workingAnnotation.update(selection, _displayContext);
        }

        _workingAnnotation.allowUIThreadComputing(true);
    }

    public SelectionDetector getSelectionDetector()
    {
        return _selectionDetector;
    }

    public void refresh(boolean discardOnError)
    {

        // Work on a snapshot so that a context swap during computation does not mix geometries. A
        // zero-sized context cannot give rects, so nothing is computed.
        DisplayContext currentContext = _displayContext.deepCopy();
        if (currentContext != null && (currentContext.getHeight() <= 0 || currentContext.getWidth() <= 0)) {
            return; // we don't bother refreshing the annotation.
        }

        boolean unresolved = false;
        // First we refresh existing annotations
        for (IAnnotation annotation : _annotations) {

            if (annotation instanceof PDFTextAnnotation) {
                PDFTextAnnotation ta = ((PDFTextAnnotation) annotation);
                ta.setContext(currentContext);
                ta.setHelper(_manager.getPDFTextHelper());
            }

            // An annotation that fails to compute, or has no rects, either goes to the discard
            // list (when discardOnError is set) or stops the loop and asks for a fresh context.
            if (!((Annotation) annotation).compute(false) || !canSelect((Annotation) annotation)) {
                if (discardOnError) {
                    _discardedAnnotations.add(annotation); // add to discarded and continue
                    continue;
                }
                unresolved = true; // no need to compute the rest
                break;
            }
        }

        // Discarded annotations are removed from both the visible list and the hold list;
        // restoreDiscarded can bring them back.
        for (IAnnotation annotation : _discardedAnnotations) {
            removeAnnotation(annotation);
        }

        if (_workingAnnotation != null) {
            _workingAnnotation.setContext(currentContext);
            _workingAnnotation.compute(false);
            // Carets are only touched on the UI thread because they change views in the parent.
            if (isOnUIThread() && _showCarets && !unresolved) {
                setShowCarets(true);
            }
        }

        if (unresolved) { // Something is wrong, either the pdf is not ready yet or we have a context which can't let us compute annotation rects.
            // reloadContext calls refresh(true) back, so the second pass discards failing
            // annotations instead of retrying forever.
            reloadContext();
        } else {
            // If the live context differs from the snapshot, the whole pass runs again on the new
            // one.
            if (!_displayContext.deepCopy().equals(currentContext)) {
                // The display context changed while computing, so compute again.
                refresh(discardOnError);
            }
            _loaded = true;
            // Short delay so the redraw happens after the layout settles; postInvalidate is used
            // because this may run off the UI thread.
            postInvalidateDelayed(50);
        }
    }

    private boolean canSelect(Annotation annotation)
    {
        return !(annotation instanceof PDFTextAnnotation) || ((PDFTextAnnotation) annotation).getEnclosingRects() != null;
    }

    /**
     * Make sure we got the right display context. <br/>
     * Then refresh again.<br/>
     * 
     */
    private void reloadContext()
    {
        _manager.loadContext(_displayContext, new ContextLoadedListener()
        {
            @Override
            public void onContextLoaded(DisplayContext newContext)
            {
                refresh(true);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The context is rebuilt from the parent's geometry, but the PDF name and path are kept
        // from the previous context.
        DisplayContext newContext = _manager.getContextHelper().getContextFor((View) getParent());
        if (_displayContext != null) {
            newContext.setPdfName(_displayContext.getPdfName());
            newContext.setPdfPath(_displayContext.getPdfPath());
        }
        // Take care of margin again...once again it is integrated into the overlay geometry itself
        newContext.setLeftMargin(0);
        newContext.setTopMargin(0);

        _displayContext = newContext;

        if (_loaded) {
            refresh(false);
        }
    }

    /**
     * @return the loaded
     */
    public boolean isLoaded()
    {
        return _loaded;
    }

    /**
     * @return the displayContext
     */
    public DisplayContext getDisplayContext()
    {
        return _displayContext;
    }

    /**
     * @return the gestureDetector
     */
    public SelectionDetector getGestureDetector()
    {
        return _selectionDetector;
    }

    // Carets listener

    @Override
    public void onCursorSelected(SimpleCursorManager sm)
    {
        _selectionDetector.setDirection(_cursorsManager.getDirection());
        _selectionDetector.changeState(SelectionDetector.SelectingState.EXPANDING);

        _manager.openSelectionContext(_displayContext);
    }

    @Override
    public void onCursorLostFocus(SimpleCursorManager sm)
    {
        _selectionDetector.changeState(SelectionDetector.SelectingState.SELECTED);
    }

    OnAnnotationsRefreshedRequest _onAnnotationsRefreshedRequest = new OnAnnotationsRefreshedRequest()
    {

        @Override
        public void OnAnnotationsDeleted(IAnnotation annotation)
        {
            _annotations.remove(annotation);
            refresh(false);
            invalidate();
        }
    };

    AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener()
    {
        @Override
        public void onLoaded()
        {
            if (_displayContext != null) {
                load(_displayContext);
            }
        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type)
        {
            // Both conditions can never be true at once, so this early return never happens and
            // every type reaches the deletion check.
            if (annotation.getType() == AnnotationTypeEnum.BOOKMARK && annotation.getType() == AnnotationTypeEnum.NOTE) {
                return;
            }
            if (type == AnnotationsManager.ModificationType.Deleted) {
                _annotations.remove(annotation);
                refresh(false);
                invalidate();
            }

        }
    };

    public void unload()
    {
        resetSelection();
        _loaded = false;
        _manager.stopContextRefresh();
        _manager.getFoxitAnnotationProvider().getAnnotationsManager().removeModificationListener(_modificationListener);
    }

    public void setShowCarets(boolean active)
    {
        _showCarets = active;
        if (_showCarets) {
            _cursorsManager.showCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper(), _displayContext);
        } else {
            _cursorsManager.hideCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper());
        }
    }

    public void activateTouch()
    {
        // With no current selection the detector waits for a new one; otherwise it goes to
        // SELECTED so the existing selection can be expanded with the carets.
        if (_selectionDetector.getCurrentSelection() == null) {
            _selectionDetector.changeState(SelectionDetector.SelectingState.WAITING);
            setShowCarets(false);
        } else {
            _selectionDetector.changeState(SelectionDetector.SelectingState.SELECTED); // Prepare to expand selection
            setShowCarets(true);
        }
        _selectionActivated = true;
    }

    public void desactivateTouch()
    {
        _selectionDetector.changeState(SelectionDetector.SelectingState.IDLE);
        _selectionActivated = false;
    }

    public boolean isSelectionActivated()
    {
        return _selectionActivated;
    }

    public void desactivateCursor()
    {
        _cursorsManager.desactivate();
    }

    public void activateCursor()
    {
        _cursorsManager.activate();
    }

    /**
     * @return the workingAnnotation
     */
    public PDFTextAnnotation getWorkingAnnotation()
    {
        return _workingAnnotation;
    }

    public void setWorkingAnnotation( PDFTextAnnotation annotation)
    {
        this._workingAnnotation = annotation;
        if (this._workingAnnotation != null) {
            _workingAnnotation.allowUIThreadComputing(true);
        }
    }

    /**
     * Get the annotation containing the given point
     * 
     * @param point {@link Point} point in pdf page coordinates
     * @param horizontalTolerance The horizontal tolerance in px by which the annotation enclosing rects are expanded before matching.
     * @param verticalTolerance The vertical tolerance in px by which the annotation enclosing rects are expanded before matching.
     * @return the matching text annotation, or null if none
     */
    public PDFTextAnnotation getTextAnnotation(Point point, int horizontalTolerance, int verticalTolerance)
    {
        RectF r = new RectF();
        for (IAnnotation annotation : _annotations) {
            if (annotation instanceof PDFTextAnnotation) {
                PDFTextAnnotation textAnnotation = (PDFTextAnnotation) annotation;
                RectF[] list = textAnnotation.getEnclosingRects();
                if (list == null) {
                    continue;
                }
                for (RectF rect : list) {
                    // Each rect is grown by the tolerance on every side. For example, rect
                    // 10,20,50,30 with tolerances 4 and 2 becomes 6,18,54,32. The first annotation
                    // that matches wins.
                    r.left =  rect.left - horizontalTolerance;
                    r.top =  rect.top - verticalTolerance;
                    r.right = rect.right + horizontalTolerance;
                    r.bottom = rect.bottom + verticalTolerance;
                    if (r.contains(point.x, point.y)) {
                        return textAnnotation;
                    }
                }
            }
        }
        return null;
    }

    public boolean addAnnotation(Annotation annotation)
    {
        return _annotations.add(annotation);
    }

    public void onPause()
    {
        _manager.onEndSelection();
        if (_loaded) {
            _selectionDetector.resetSelection();
        }
    }

    /**
     * Hold an annotation to avoid it be drawn and perform some operation on it.<br/>
     * Add it to the set of annotation on hold and remove it from the set of annotation to be shown.<br/>
     * 
     * @param annotation The annotation to hide
     */
    public void holdAnnotation(PDFTextAnnotation annotation)
    {
        // Removed from the visible list first, so the hold list and the visible list stay
        // disjoint; a null annotation or one already on hold is left as it is.
        _annotations.remove(annotation);
        if (!_annotationsOnHold.contains(annotation) && annotation != null) {
            // This clears any hold entry with the same id before adding the new one, so a copy can
            // replace the annotation being held.
            removeAnnotation(annotation);
            _annotationsOnHold.add(annotation);
        }
    }

    /**
     * Restore all annotation on hold and clear the hold set<br/>
     * 
     * 
     */
    public void restoreAnnotationOnHold()
    {
        restoreAnnotationOnHold(true);
    }

    /**
     * Restore all annotation on hold and clear the hold set<br/>
     * You also can choose to refresh the overlay.<br/>
     */
    public void restoreAnnotationOnHold(boolean refresh)
    {
        for (IAnnotation annotation : _annotationsOnHold) {
            if (annotation != null && !_annotations.contains(annotation)) {
                _annotations.add(annotation);
            }
        }

        _annotationsOnHold.clear();

        if (refresh) {
            refresh(false);
        }
    }

    public void removeAnnotation(IAnnotation annotation)
    {
        if (annotation != null) {
            _annotations.remove(annotation);
            removeOnHold(annotation);
        }
    }

    private void removeOnHold(IAnnotation annotation)
    {
        // Falls back to matching by id, since a held copy may not be equal to the given instance.
        if (!_annotationsOnHold.remove(annotation)) {
            _annotationsOnHold.remove(getInHold(annotation.getId()));
        }
    }

    public boolean isOnHold(PDFTextAnnotation annotation)
    {
        return annotation != null && (_annotationsOnHold.contains(annotation) || getInHold(annotation.getId()) != null);
    }

    private IAnnotation getInHold(final String originalId)
    {
        return CollectionsUtils.find(_annotationsOnHold, new CollectionsUtils.Predicate<IAnnotation>()
        {
            @Override
            public boolean apply(IAnnotation annotation)
            {
                // Assumes every held annotation has a non-null id.
                return annotation.getId().equals(originalId);
            }
        });
    }

    /**
     * Test if we are on UI thread.<br/>
     * Some operations can't be computed in the UI thread.
     */
    public boolean isOnUIThread()
    {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
