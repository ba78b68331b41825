/*
 * Runs the contextual action bar for a selected text annotation. `onCustomiseSelection` stores the
 * annotation and starts the action mode once. Menu clicks then restyle it with underline,
 * cross-out or highlight decorators, copy its text, request a note, or delete it through the
 * provider, and each outcome is forwarded to the listener. `onEndSelection` finishes the mode and
 * clears the state, while `onDestroyActionMode` reports the closure with the annotation tagged
 * when the mode started. The delete item is enabled only when the original annotation has a
 * non-empty id, and this is rechecked after a selection change or a save.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.data.FoxitAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStageListener;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

public class SelectionCustomiser implements
    SelectionCustomisationActionModeCallback,
    SelectionCustomisationListener,
    SelectionStageListener {
    /**
     * Alpha for the delete icon, out of 255; 77 is about 30% opacity.
     */
    private static final int DISABLED_ALPHA = 77;
    private static final int ENABLED_ALPHA = 255;
    /**
     * Null when no action mode is active; set in `onCustomiseSelection` and cleared in
     * `onEndSelection`.
     */
    private ActionMode _customisationMode;
    private ContextHelper _contextHelper;
    private PDFTextHelper _textHelper;
    private FoxitAnnotationProvider _provider;
    /**
     * Replaced by a new decorator object the first time a style is applied, so the field can
     * change identity during one selection.
     */
    private PDFTextAnnotation _customisingAnnotation;
    private DefaultAnnotationDecorator _annotationEnhancer;
    private SelectionCustomisationListener _customisationListener;

    public SelectionCustomiser(SelectionCustomisationListener listener, ContextHelper contextHelper, PDFTextHelper textHelper,
        FoxitAnnotationProvider provider) {
        this._contextHelper = contextHelper;
        this._textHelper = textHelper;
        this._provider = provider;

        this._customisationListener = listener;
        this._annotationEnhancer = new DefaultAnnotationDecorator();
    }

    private void configureItem(boolean enable) {
        // Does nothing while the mode has no menu yet.
        if (_customisationMode.getMenu() != null) {

            MenuItem itemDelete = _customisationMode.getMenu().findItem(AppResources.Ids.pdf_selection_action_bar_delete);

            if (enable) {
                itemDelete.setEnabled(true);
                itemDelete.getIcon().setAlpha(255);
            } else {
                itemDelete.setEnabled(false);
                itemDelete.getIcon().setAlpha(77);
            }
        }
    }

    @Override
    public void onCustomiseSelection(Annotation annotation) {
        // `&&` binds tighter than `||`, so this returns when the annotation is the current one, or
        // when it is not a `PDFTextAnnotation`; a null annotation also fails `instanceof`.
        if (annotation != null && annotation.equals(_customisingAnnotation) || !(annotation instanceof PDFTextAnnotation)) {
            return;
        }

        _customisingAnnotation = (PDFTextAnnotation) annotation;
        // The mode is started only once, so later selections only swap the annotation, and the tag
        // keeps the annotation from when the mode started.
        if (_customisationMode == null) {
            _customisationMode = _contextHelper.getActivity().startSupportActionMode(this);
            _customisationMode.setTitleOptionalHint(true);
            _customisationMode.setTag(_customisingAnnotation);
        }
        configureItem(canDeleteAnnotation());

    }

    @Override
    public void onEndSelection() {
        // Finishing the mode makes the framework call `onDestroyActionMode`, which reports the
        // closure to the listener.
        if (_customisationMode != null) {
            _customisationMode.finish();
        }
        _customisationMode = null;
        _customisingAnnotation = null;
    }

    @Override
    public void setAnnotationCustomisationListener(SelectionCustomisationListener listener) {
        _customisationListener = listener;
    }

    @Override
    public SelectionCustomisationListener getAnnotationCustomisationListener() {
        // Returns this object rather than the stored listener, so callers go through the
        // forwarding methods below.
        return this;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(AppResources.Menus.pdf_text_selection_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Returns false for the active mode and true for any other mode, or for null.
        return mode == null || !mode.equals(_customisationMode);
    }

    /**
     * Set from `onCreateNote`'s return value inside the dispatched event.
     */
    boolean isManaged = false;

    protected void createNote() {
        // `_customisingAnnotation` is read when the event is dispatched, not when it is created.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnCreateNoteRequest>(OnCreateNoteRequest.class) {
            @Override
            public void dispatch(OnCreateNoteRequest listener) {
                isManaged = listener.onCreateNote(_customisingAnnotation);
            }
        });
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_underline) {
            underline();
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_cross_out) {
            crossOut();
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_copy) {
            copy();
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_add_note) {
            createNote();
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_color_blue) {
            color(CustomisationColor.BLUE);
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_color_green) {
            color(CustomisationColor.GREEN);
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_color_pink) {
            color(CustomisationColor.PINK);
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_color_yellow) {
            color(CustomisationColor.YELLOW);
        } else if (item.getItemId() == AppResources.Ids.pdf_selection_action_bar_delete) {
            delete();
        }
        // Returns true even when no branch matched the item.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The tag is the annotation set when the mode was started.
        close((PDFTextAnnotation) mode.getTag());
    }

    public void underline() {
        if (_customisingAnnotation == null) {
            return;
        }
        if (!_customisingAnnotation.has(FoxitTextUnderline.class)) {
            // The new decorator wraps `getOriginal()` rather than the current object, so it does
            // not keep the current decorator. The listener is notified even when an underline was
            // already present.
            _customisingAnnotation = new FoxitTextUnderline(_customisingAnnotation.getOriginal(),
                _textHelper, _annotationEnhancer.getUnderlineOptions());
        }

        _customisationListener.customized();
    }

    public void crossOut() {
        if (_customisingAnnotation == null) {
            return;
        }
        if (!_customisingAnnotation.has(FoxitTextCrossOut.class)) {
            _customisingAnnotation = new FoxitTextCrossOut(_customisingAnnotation.getOriginal(),
                _textHelper, _annotationEnhancer.getCrossOutOptions());
        }
        _customisationListener.customized();
    }

    public void copy() {
        if (_customisingAnnotation == null) {
            return;
        }
        // Copies the excerpt through the text helper, then reports the copy.
        _textHelper.copyToClipboard(_contextHelper.getApplicationContext(), _customisingAnnotation.getExcerpt());
        _customisationListener.copied();
    }

    public void color(int color) {
        if (_customisingAnnotation == null) {
            return;
        }
        if (!_customisingAnnotation.has(FoxitTextHighlight.class)) {
            _customisingAnnotation = new FoxitTextHighlight(_customisingAnnotation.getOriginal(), _textHelper,
                _annotationEnhancer.getHighlightOptions());
        }
        // The colour is set on the paint of the highlight's draw options, whether the highlight
        // was just created or already present.
        _customisingAnnotation.get(FoxitTextHighlight.class).getDrawOption().getPaint().setColor(color);
        _customisationListener.customized();
    }

    public void color(CustomisationColor color) {
        // Any constant without a case of its own falls to `DEFAULT`, which is blue.
        switch (color) {
        case BLUE:
            color(DefaultAnnotationDecorator.BLUE);
            break;
        case GREEN:
            color(DefaultAnnotationDecorator.GREEN);
            break;
        case PINK:
            color(DefaultAnnotationDecorator.PINK);
            break;
        case YELLOW:
            color(DefaultAnnotationDecorator.YELLOW);
            break;
        default:
            color(DefaultAnnotationDecorator.DEFAULT);
            break;
        }
    }

    public void close(PDFTextAnnotation annotation) {
        closed(annotation);
    }

    public void delete() {
        // The reference is kept because the field is cleared before the provider is called. If the
        // provider returns false, the selection stays cleared and `deleted` is not reported.
        PDFTextAnnotation copy = _customisingAnnotation;
        if (canDeleteAnnotation()) {
            _customisingAnnotation = null;
            // The deletion time is recorded on the annotation before it is handed to the provider.
            copy.setModificationDate(System.currentTimeMillis());
            if (_provider.delete(copy.getOriginal())) {
                deleted(copy);
            }
        }

    }

    public void save() {
        if (_customisingAnnotation != null) {
            _customisingAnnotation.setModificationDate(System.currentTimeMillis());
            save(_customisingAnnotation);
        }
    }

    @Override
    public void saved(Annotation annotation, Boolean isSaved) {
        // Ignored when no action mode is active; the save result decides whether the delete item
        // is enabled.
        if (_customisationMode != null) {
            configureItem(isSaved);
            _customisationListener.saved(annotation, isSaved);
        }
    }

    @Override
    public void copied() {
        _customisationListener.copied();
    }

    @Override
    public void customized() {
        _customisationListener.customized();
    }

    @Override
    public void deleted(Annotation annotation) {
        _customisationListener.deleted(annotation);
    }

    @Override
    public void closed(Annotation annotation) {
        _customisationListener.closed(annotation);
    }

    public boolean canDeleteAnnotation() {
        // `TextUtils.isEmpty` treats both null and an empty id as not deletable.
        return _customisingAnnotation != null && !TextUtils.isEmpty(_customisingAnnotation.getOriginal().getId());
    }

    public PDFTextAnnotation getCustomzingAnnotation() {
        return _customisingAnnotation;
    }

    public AnnotationEnhancer getAnnotationEnhncer() {
        return _annotationEnhancer;
    }

    public ActionMode getMode() {
        return _customisationMode;
    }

    public void save(PDFTextAnnotation annotation) {
        // Reports straight to the listener, bypassing `saved(...)` above, so the delete item is
        // not reconfigured here.
        boolean saved = _provider.save(annotation);
        _customisationListener.saved(annotation, saved);
    }

    /**
     * Listener for note requests; its return value is stored in `isManaged`.
     */
    public interface OnCreateNoteRequest {
        boolean onCreateNote(IAnnotation noteAnnotation);
    }
}
