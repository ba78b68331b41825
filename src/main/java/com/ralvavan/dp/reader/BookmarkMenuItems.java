package com.ralvavan.dp.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.annotations.PageInfoJsonHelper;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.OnAnnotationRequest;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkMenuItems implements MenuBar.MenuItemViewProvider
{

    static BookmarkMenuItems instance;

    ToggleButton bookmarkToggle;

    ReaderView readerView = null;

    private String documentPath = null;

    AnnotationsManager annotationsManager;

    Activity activity;

    private ReaderGlobalListener globalListener = null;

    private List<View> menuViews = new ArrayList<View>();

    public BookmarkMenuItems(Activity activity, ReaderView readerView, String documentPath)
    {
        super();
        this.activity = activity;
        this.readerView = readerView;
        this.documentPath = documentPath;
        this.globalListener = this.readerView.getGlobalListener();
        annotationsManager = this.readerView.getAVEDocument().getAnnotationsManager();
        // These listeners are registered before any view exists, so each one checks bookmarkToggle
        // for null until createView(11) has run.
        annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener()
        {

            public final void onLoaded()
            {
                if(bookmarkToggle != null)
                {
                    // In any orientation other than portrait, the toggle shows as checked if
                    // either page of the spread has a bookmark. In portrait, only the current page
                    // counts.
                    boolean bookmarked = isDoublePageOrientation() ? annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(0)) != null
                            || annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(1)) != null : annotationsManager
                            .getBookmark(BookmarkMenuItems.this.readerView.getCurrentPageReference()) != null;

                    bookmarkToggle.setChecked(bookmarked);
                }
            }

            public final void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType)
            {
                if(annotation.getType() == AnnotationTypeEnum.BOOKMARK && bookmarkToggle != null)
                {
                    boolean bookmarked = isDoublePageOrientation() ? annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(0)) != null
                            || annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(1)) != null : annotationsManager
                            .getBookmark(BookmarkMenuItems.this.readerView.getCurrentPageReference()) != null;
                    bookmarkToggle.setChecked(bookmarked);
                }
            }
        });

        // The toggle state is recomputed the same way after each page change, so it follows
        // navigation.
        globalListener.addGoToPageListener(new ReaderGlobalListener.GoToPageListener()
        {
            public final void onGoToPageInArticle(LayoutContainer controllerInfo, int articleIndex, int pageIndex)
            {
                if(bookmarkToggle != null)
                {
                    boolean bookmarked = isDoublePageOrientation() ? annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(0)) != null
                            || annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(1)) != null : annotationsManager
                            .getBookmark(BookmarkMenuItems.this.readerView.getCurrentPageReference()) != null;
                    bookmarkToggle.setChecked(bookmarked);
                }
            }
        });

        // This also recomputes after document load, because bookmarks may not be known before
        // then.
        this.readerView.getGlobalListener().addDocumentLoadListener(new ReaderGlobalListener.DocumentLoadListener(){

            @Override
            public final void onDocumentLoaded()
            {
                if(bookmarkToggle != null)
                {
                    boolean bookmarked = isDoublePageOrientation() ? annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(0)) != null
                            || annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(1)) != null : annotationsManager
                            .getBookmark(BookmarkMenuItems.this.readerView.getCurrentPageReference()) != null;
                    bookmarkToggle.setChecked(bookmarked);
                }

            }});
    }

    private boolean isDoublePageOrientation()
    {
        int orientation = this.activity.getResources().getConfiguration().orientation;
        // Every non-portrait value, including landscape and undefined, is treated as a two-page
        // spread.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? false : true;
    }

    /**
     * {@inheritDoc}
     */
    public final View createView(int viewType) {
        View menuView = null;
        // 11: bookmark toggle, 12: notes toggle, 13: bookmarks list button
        if (viewType == 11 || viewType == 12 || viewType == 13) {

            if (11 == viewType) {
                // bookmark toggle
                ToggleButton toggleButton = (ToggleButton) ((LayoutInflater) readerView.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.Layouts.afdpreader_bookmark_toggle, null);
                // The initial state looks only at page reference 0, whatever the orientation.
                // Later listener calls apply the orientation rule.
                toggleButton
                        .setChecked(annotationsManager.getBookmark(BookmarkMenuItems.this.readerView.getPageReference(0)) != null);
                toggleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A click toggles the bookmark on the current page reference only, even
                        // when two pages are shown. The resulting annotation update then refreshes
                        // the checked state.
                        readerView
                                .getAVEDocument()
                                .getAnnotationsManager()
                                .toggleBookmark(
                                        readerView.getCurrentPageReference(),
                                        SpreadHelper.getPageCaptionForDisplay(readerView.getCurrentLayoutContainer()
                                                .getPageModel()), PageInfoJsonHelper.getPageInfoJson(readerView));

                    }
                });
                // The reference is kept so the listeners above can update this toggle. A second
                // call to createView(11) replaces it, and only the newest toggle is updated.
                bookmarkToggle = toggleButton;

                menuView = bookmarkToggle;
            }
            else if (12 == viewType) {
                // Annotations toggle
                menuView = ((LayoutInflater) readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(AppResources.Layouts.afdpreader_bookmarknote_toggle, null);
                menuView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The notes data goes through the shared ActivityExtraReference store,
                        // keyed by NotesActivity, before the launch. The intent itself carries no
                        // extras, so this must happen before startActivity.
                        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, annotationsManager,
                                readerView.getCurrentPageReference(), 0, null, PageInfoJsonHelper.getPageInfoJson(readerView));

                        // Launch the Notes activity with the current page.
                        Intent intent = new Intent(activity, NotesActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
            else if (13 == viewType) {
                // Button to edit bookmarks and notes
                Button bookmarksButton = (Button) ((LayoutInflater) readerView.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(AppResources.Layouts.afdpreader_show_bookmarks, null);

                menuView = bookmarksButton;
                menuView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The request goes to every OnAnnotationRequest listener registered with
                        // the dispatch manager, and this class does not handle it itself.
                        DispatchListenersManager.getInstance().perform(new DispatchEvent(OnAnnotationRequest.class)
                        {
                            public void dispatch(Object listener)
                            {
                                ((OnAnnotationRequest) listener).toggleAnnotation();
                            }
                        });
                    }
                });
            }
            // Every created view is kept here for the lifetime of this object.
            menuViews.add(menuView);
        }
        return menuView;
    }

}
