/*
 * Keeps an AnnotationsPanel in step with an AnnotationsManager and a ReaderView, and sends panel
 * actions to NotesActivity. All wiring happens in the constructor: a manager modification
 * listener, page-change and document-load listeners on the reader, a PanelListener on the panel,
 * and two dispatch listeners. Each refresh path gathers notes for the visible page, or for page
 * references 0 and 1 outside portrait. It then pushes the count and bookmark state into the panel
 * and may flash it with showAnnotations. The shared noteCount from those refreshes decides whether
 * show-notes opens NotesActivity listing notes or creating one. Each launch hands five values
 * through ActivityExtraReference.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.config.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager.ModificationType;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationsController {

    /**
     * Dispatched through DispatchListenersManager; the controller's implementation shows or hides
     * the panel.
     */
    public interface BookmarkVisibilityListener
    {
        public void onVisibilityChanged(boolean show);
    }

	AnnotationsPanel actionButtons;

    ReaderView readerView;

    AnnotationsManager annotationsManager;

    /**
     * Notes on the visible page or spread, taken from the last refresh that got a list; a null
     * result keeps the previous value. Zero makes the show-notes action open NotesActivity in
     * create mode.
     */
    int noteCount;

    private Activity activity;

    public AnnotationsController(final Activity activity, AnnotationsManager annotationsManager, final ReaderView readerView, AnnotationsPanel actionButtons) {

        this.activity = activity;
        this.actionButtons = actionButtons;
        this.readerView = readerView;
        this.annotationsManager = annotationsManager;

        // The panel is flashed first and then hidden when ReaderConfig disables annotations, so in
        // that case it ends GONE.
        this.actionButtons.showAnnotations();

        if (!ReaderConfig.getInstance().isAnnotationsEnabled()) {
            this.actionButtons.hideAnnotations();
        }

        this.annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
            @Override
            final public void onLoaded() {

                List<IAnnotation> annotations;

                // Portrait shows one page, so only the current reference counts. Any other
                // orientation sums the notes of page references 0 and 1: 2 on the left and 1 on
                // the right gives 3.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getCurrentPageReference());
                } else {
                    List<IAnnotation> annoLeft = new ArrayList<IAnnotation>();
                    annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(0));
                    // A null left-page list is replaced by an empty list so addAll has a target.
                    // In this branch annotations is therefore never null afterwards.
                    if (annotations == null) annotations = annoLeft;
                    annoLeft = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(1));
                    if (annoLeft != null)
                        annotations.addAll(annoLeft);
                }

                // Only a portrait lookup can give null here, and then noteCount and the panel keep
                // their old values.
                if (annotations != null)
                    noteCount = annotations.size();

                if (annotations != null)
                    AnnotationsController.this.actionButtons.setNumberOfNotes(annotations.size());

                boolean isBookmarked = false;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Outside portrait the panel counts as bookmarked when either page of the
                    // spread has a bookmark. The right page is queried only when the left one has
                    // none.
                    isBookmarked = (AnnotationsController.this.annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
                } else {
                    isBookmarked = (isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(0)) != null);
                    if (!isBookmarked) {
                        isBookmarked = isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(1)) != null;
                    }
                }

                // Loading changes only the count and checked state and does not flash the panel.
                AnnotationsController.this.actionButtons.setActive(isBookmarked);
            }

            // Runs for each changed annotation. It recomputes the note list the same way as
            // onLoaded but pushes only what the change affects, then may show a toast.
            @Override
            final public void onAnnotationUpdated(IAnnotation annotation, ModificationType type)
            {
                List<IAnnotation> annotations;

                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getCurrentPageReference());
                } else {
                    List<IAnnotation> annoLeft = new ArrayList<IAnnotation>();
                    annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(0));
                    if (annotations == null) annotations = annoLeft;
                    annoLeft = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(1));
                    if (annoLeft != null)
                        annotations.addAll(annoLeft);
                }

                if (annotations != null)
                    noteCount = annotations.size();

                // A non-bookmark change updates the count and flashes the panel. A bookmark change
                // re-checks the spread's bookmark state and flashes instead. A non-bookmark change
                // with a null list does nothing here.
                if (annotations != null && annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                    AnnotationsController.this.actionButtons.setNumberOfNotes(annotations.size());
                    AnnotationsController.this.actionButtons.showAnnotations();
                }
                else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                    boolean isBookmarked = false;
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        isBookmarked = (AnnotationsController.this.annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
                    } else {
                        isBookmarked = (isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(0)) != null);
                        if (!isBookmarked) {
                            isBookmarked = isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(1)) != null;
                        }
                    }

                    AnnotationsController.this.actionButtons.setActive(isBookmarked);
                    AnnotationsController.this.actionButtons.showAnnotations();
                }

                // -1 means no message. Toasts appear only for new or deleted notes and bookmarks,
                // so other annotation types and other modification types stay silent.
                int resId = -1;

                if (annotation.getType() == AnnotationTypeEnum.NOTE) {
                    if (type == ModificationType.Deleted)
                        resId = AppResources.Strings.note_deleted;
                    else if (type == ModificationType.New)
                        resId = AppResources.Strings.note_added;
                }
                else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {

                    if (type == ModificationType.Deleted)
                        resId = AppResources.Strings.afdpreader_unbookmark_this_page;
                    else if (type == ModificationType.New)
                        resId = AppResources.Strings.afdpreader_bookmark_this_page;
                }


                if (resId != -1) {
                    Toast.makeText(readerView.getContext(), resId, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Page changes refresh the count and bookmark state for the new page or spread.
        readerView.getGlobalListener().addGoToPageListener(new ReaderGlobalListener.GoToPageListener() {
            @Override
            public void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int pageIndex)
            {
                boolean hasToRefresh = false;

                List<IAnnotation> annotations;

                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getCurrentPageReference());
                } else {
                    List<IAnnotation> annoLeft = new ArrayList<IAnnotation>();
                    annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(0));
                    if (annotations == null) annotations = annoLeft;
                    annoLeft = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(1));
                    if (annoLeft != null)
                        annotations.addAll(annoLeft);
                }

                if (annotations != null)
                    noteCount = annotations.size();

                // Outside portrait the list is never null, so there the panel always flashes after
                // a page turn.
                if (annotations != null) {
                    AnnotationsController.this.actionButtons.setNumberOfNotes(annotations.size());
                    hasToRefresh = true;
                }

                // hasBookmark uses the same query as isBookmarked below but only decides whether
                // to flash. In portrait, a page with no note list and no bookmark leaves the panel
                // unflashed.
                boolean hasBookmark = false;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    hasBookmark = (AnnotationsController.this.annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
                } else {
                    hasBookmark = (hasBookmark || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(0)) != null);
                    if (!hasBookmark) {
                        hasBookmark = hasBookmark || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(1)) != null;
                    }
                }

                boolean isBookmarked = false;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isBookmarked = (AnnotationsController.this.annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
                } else {
                    isBookmarked = (isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(0)) != null);
                    if (!isBookmarked) {
                        isBookmarked = isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(1)) != null;
                    }
                }

                AnnotationsController.this.actionButtons.setActive(isBookmarked);

                if (hasBookmark)
                    hasToRefresh = true;

                if (hasToRefresh)
                    AnnotationsController.this.actionButtons.showAnnotations();

            }
        });

        // On document load the note count is queried on an AsyncTask worker thread. The panel is
        // updated in onPostExecute on the UI thread.
        readerView.getGlobalListener().addDocumentLoadListener(new ReaderGlobalListener.DocumentLoadListener() {
            @Override
            public void onDocumentLoaded() {

                //Query annotations count.
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object... params)
                    {
                        List<IAnnotation> annotations;

                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getCurrentPageReference());
                        } else {
                            List<IAnnotation> annoLeft = new ArrayList<IAnnotation>();
                            annotations = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(0));
                            if (annotations == null) annotations = annoLeft;
                            annoLeft = AnnotationsController.this.annotationsManager.getNotes(readerView.getPageReference(1));
                            if (annoLeft != null)
                                annotations.addAll(annoLeft);
                        }

                        if (annotations != null)
                            noteCount = annotations.size();

                        // Unlike the other paths, a null list reports 0 here, so the panel hides
                        // its counter.
                        return (annotations != null) ? Integer.valueOf(annotations.size()) : Integer.valueOf(0);
                    }

                    @Override
                    protected void onPostExecute(Object result) {

                        Integer n = (Integer) result;

                        AnnotationsController.this.actionButtons.setNumberOfNotes(n.intValue());

                        boolean isBookmarked = false;
                        // These bookmark lookups run on the UI thread, after the count has come
                        // back.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            isBookmarked = (AnnotationsController.this.annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
                        } else {
                            isBookmarked = (isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(0)) != null);
                            if (!isBookmarked) {
                                isBookmarked = isBookmarked || AnnotationsController.this.annotationsManager.getBookmark(readerView.getPageReference(1)) != null;
                            }
                        }

                        AnnotationsController.this.actionButtons.setActive(isBookmarked);


                        // Always flashes the panel once the document is ready.
                        AnnotationsController.this.actionButtons.showAnnotations();
                    }
                }.execute();
            }
        });

        this.actionButtons.setListener2(new AnnotationsPanel.PanelListener() {

            @Override
            public void onPanelOpened() {
                // Show-notes action: list the notes, or go straight to creating one when the last
                // refresh counted zero.
                int lAnnotationsViewMode = NotesActivity.LISTING_NOTES;

                if (noteCount == 0)
                    lAnnotationsViewMode = NotesActivity.CREATE_NOTE;

                // NotesActivity reads back exactly five extras in this order: manager, page
                // reference, mode as Integer, annotation, page-info JSON. Any other count leaves
                // its fields unset.
                ActivityExtraReference.getInstance()
                    .putExtras(NotesActivity.class, annotationsManager,
                            readerView.getCurrentPageReference(), lAnnotationsViewMode, null,
                            PageInfoJsonHelper.getPageInfoJson(readerView));
                activity.startActivity(new Intent(activity, NotesActivity.class));
            }

            @Override
            public void onPanelClosed() {

                // Reached from the panel's create-note button; it always opens the editor with no
                // annotation.
                int lAnnotationsViewMode = NotesActivity.CREATE_NOTE;

                ActivityExtraReference.getInstance()
                    .putExtras(NotesActivity.class, annotationsManager,
                            readerView.getCurrentPageReference(), lAnnotationsViewMode, null,
                            PageInfoJsonHelper.getPageInfoJson(readerView));
                activity.startActivity(new Intent(activity, NotesActivity.class));
            }

            @Override
            public void onPanelRefresh() {
                // Bookmark action: toggles the bookmark of the current page reference, passing a
                // display caption and the page info. The panel's checked state is not set here.
                annotationsManager.toggleBookmark(
                        readerView.getCurrentPageReference(),
                        SpreadHelper.getPageCaptionForDisplay(readerView.getCurrentLayoutContainer().getPageModel()),
                        PageInfoJsonHelper.getPageInfoJson(readerView));
            }

        });

        // A create-note request coming from a text selection opens the editor with the selected
        // annotation as the fourth extra. The handler always returns true to the dispatcher.
        DispatchListenersManager.getInstance().addListener(SelectionCustomiser.OnCreateNoteRequest.class, new SelectionCustomiser.OnCreateNoteRequest() {
            @Override
            public boolean onCreateNote(IAnnotation annotation) {

                ActivityExtraReference.getInstance()
                        .putExtras(NotesActivity.class, annotationsManager,
                                readerView.getCurrentPageReference(), NotesActivity.CREATE_NOTE, annotation,
                                PageInfoJsonHelper.getPageInfoJson(readerView));
                activity.startActivity(new Intent(activity, NotesActivity.class));

                return true;
            }
        });

        DispatchListenersManager.getInstance().addListener(BookmarkVisibilityListener.class, new BookmarkVisibilityListener()
        {
            @Override
            public void onVisibilityChanged(boolean show)
            {
                // Showing makes the panel VISIBLE again through clearAnnotations and then flashes
                // it; hiding sets it GONE.
                if (show) {
                    AnnotationsController.this.actionButtons.clearAnnotations();
                    AnnotationsController.this.actionButtons.showAnnotations();
                }
                else {
                    AnnotationsController.this.actionButtons.hideAnnotations();
                }
            }
        });

    }
}
