/*
 * Opens a document folder, parses its documentInfo.xml into an AVEDocument, copies the options
 * passed in the intent into the document's settings, and builds the screen: a ReaderView with an
 * overlay frame on top for the bars and the quick-action panel. The activity then answers the
 * browse bar and the menu bar, supplying article and page counts, thumbnails, page names and the
 * handling of menu actions, and it returns to a page chosen in the overview grid. Quit and UI
 * requests arrive through DispatchListenersManager, which gets this activity in onHashChecked and
 * loses it in onDestroy. The lifecycle methods resume, release and destroy the ReaderView, which
 * is null when the document could not be opened.
 */
package com.ralvavan.dp.reader;

import android.support.v7.app.ActionBarActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.annotations.ActionButtonsView;
import com.ralvavan.dp.reader.annotations.AnnotationsController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.QuitRequestListener;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.menubar.SettingsPopup;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentXMLParser;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.io.File;
import java.util.List;

/**
 * The reader: opens the document folder given by the extra "ExtraDocumentPath" once its integrity
 * is checked, and shows it in a ReaderView under the reader bars.
 */
public class ReaderActivity extends ActionBarActivity implements BrowseBar.BrowseBarListener, MenuBar.MenuItemViewProvider, QuitRequestListener, ReaderUiListener, ReaderGlobalListener.GoToPageListener
{
    /**
     * Request code for the MatriceViewActivity overview that onMenuAction starts; onActivityResult
     * handles only results that carry this code.
     */
    private static final int REQUEST_OVERVIEW = 1;

    /**
     * The document folder from the READER_EXTRA_DOC_PATH extra; documentInfo.xml is looked up
     * inside it.
     */
    protected String _extraDocumentPath;

    /**
     * Null until onHashChecked parses documentInfo.xml; the browse bar and menu callbacks read it
     * without a null check.
     */
    private AVEDocument document;

    private ReaderView readerView;

    private ReaderBarsController barsController;

    private ReaderGuidedNavigation guidedNavigation;

    private BookmarkMenuItems bookmarkMenuItems;

    /**
     * True between onResume and onPause; onQuitCurrentReaderRequest uses it so that only the
     * reader in front finishes.
     */
    private boolean resumed;

    /**
     * Hands the page gestures to text selection on PDF pages before the page's own handlers.
     */
    private final GestureHandler selectionGestures = new GestureHandler()
    {
        @Override
        public boolean isHandledScroll(GestureType gestureType, Direction dataDirection)
        {
            // Claims no scroll, leaving scrolls to the page's other handlers.
            return false;
        }

        @Override
        public boolean isContainsGesture(Constants.Point pos)
        {
            // Claims no position, so this handler does not mark any area of the page as its own.
            return false;
        }

        @Override
        public boolean beginGesture(GestureType type, Direction dir, Constants.Point pos)
        {
            // Only a gesture's start reaches the selection. The float position is truncated to an
            // int Point. Without a SelectionManager instance the answer is false.
            return SelectionManager.getInstance() != null && SelectionManager.getInstance().translate(
                    new SelectionManager.EventWellInformation(type, null, new Point((int) pos.x, (int) pos.y)));
        }

        @Override
        public boolean endGesture(GestureType type, Direction direction)
        {
            return false;
        }

        @Override
        public int scale(float scaleFactor, float focusX, float focusY)
        {
            // Scale, scroll and fling calls are answered as ignored, so these gestures stay with
            // the page.
            return GestureResult.IGNORED;
        }

        @Override
        public int scrollVertical(MotionEvent e, float distance)
        {
            return GestureResult.IGNORED;
        }

        @Override
        public int scrollHorizontal(MotionEvent e, float distance)
        {
            return GestureResult.IGNORED;
        }

        @Override
        public boolean fling(float velocityX, float velocityY)
        {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set; setContentView runs later, in
        // onHashChecked.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this._extraDocumentPath = getIntent().getStringExtra(IReaderFactory.READER_EXTRA_DOC_PATH);
        // The document is opened only through this check, which either shows a fatal error or
        // calls onHashChecked.
        checkIntegrety();
    }

    /**
     * Checks that the document may be opened, then calls onHashChecked. The document's hash
     * scheme is not part of this code, so no hash is accepted here; ReaderPrivateActivity, which
     * opens local documents, skips the check.
     */
    public void checkIntegrety()
    {
        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, and both show
        // the missing issue id error.
        if (TextUtils.isEmpty(getIntent().getStringExtra(IReaderFactory.READER_EXTRA_ISSUE_ID)))
            showFatalErrorDialog(getString(AppResources.Strings.afdpreader_fatal_error_missing_issue_id));
        else
            onHashChecked(false);
    }

    /**
     * Opens the document when the check passed, otherwise shows the invalid hash error.
     */
    public void onHashChecked(boolean valid)
    {
        if (!valid)
        {
            // The error dialog finishes the activity, so readerView and barsController stay null.
            showFatalErrorDialog(getString(AppResources.Strings.afdpreader_fatal_error_invalid_hash));
            return;
        }

        // With no path extra the parent is null, and java.io.File then resolves documentInfo.xml
        // as a relative path.
        File documentInfo = new File(this._extraDocumentPath, "documentInfo.xml");
        // The parser runs only when the file exists. A missing file and a parse that returns null
        // lead to the same error.
        this.document = documentInfo.exists() ? new AVEDocumentXMLParser(this, documentInfo.getPath()).parseDocument() : null;
        if (this.document == null)
        {
            showFatalErrorDialog(getString(AppResources.Strings.afdpreader_fatal_error_cant_parse_document));
            return;
        }

        // What the app hands the reader (IssueController's options) goes to the document's settings.
        ReaderSettings settings = this.document.getReaderSettings();
        // Each extra may be absent, in which case null is stored. An extra of another type makes
        // its cast throw ClassCastException.
        settings.setUserData((UserData) getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_USER_DATA));
        settings.setIssueData((IssueData) getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_ISSUE_DATA));
        settings.setQuizzConnectionData((QuizzConnectionData) getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL));

        // The document's annotations, kept in the local database (synchronized when settings are given) under
        // the app's user and issue, as the PDF pages keep their marks; the document's issue without them.
        if (this.document.getAnnotationsManager() == null)
            this.document.setAnnotationsManager(new AnnotationsManager(this, (AnnotationsSettings) getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_ANNOTATION_CONNECTION_MODEL),
                    settings.getIssueData() != null ? settings.getIssueData().getIssueId() : this.document.getIssueId(),
                    settings.getUserData() != null ? settings.getUserData().getCryptedLogin() : null, DataBaseManager.getInstance(this)));

        // The ReaderView goes in first and the overlay second, so the overlay is drawn above the
        // pages and is offered touches first.
        this.readerView = new ReaderView(this, this.document);
        FrameLayout root = new FrameLayout(this);
        // A pinch begun on the page keeps its second finger, even where the bars or the quick-action panel lie.
        root.setMotionEventSplittingEnabled(false);
        root.addView(this.readerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout overlay = new FrameLayout(this);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Content is set only here, after a successful parse; the error paths leave the window
        // empty behind the dialog.
        setContentView(root);

        // The menu bar built by the bars controller asks this activity for the bookmark items.
        this.bookmarkMenuItems = new BookmarkMenuItems(this, this.readerView, this._extraDocumentPath);
        // The bars controller places its bars in the overlay, above the pages.
        this.barsController = new ReaderBarsController(this, overlay, this.document);
        // The bars hide after their delay only while no dialog is over the reader.
        this.barsController.barBlocker = new ReaderBarsController.BarBlocker()
        {
            @Override
            public boolean isBlocked()
            {
                // hasWindowFocus turns false while a dialog or other window holds focus.
                return hasWindowFocus();
            }
        };
        // The quick-action panel: a new note, the page's notes and its bookmark.
        ActionButtonsView actionButtons = (ActionButtonsView) getLayoutInflater().inflate(AppResources.Layouts.afdpreader_layout_action_buttons, overlay, false);
        // Anchored to the overlay's end edge, centred vertically, at its own wrapped size.
        overlay.addView(actionButtons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        // This controller is not kept in a field; it works only through the references it receives
        // here.
        new AnnotationsController(this, this.document.getAnnotationsManager(), this.readerView, actionButtons);
        // Both the bars controller and this activity get page changes; this activity's part is in
        // onGoToPageInArticle.
        this.readerView.getGlobalListener().addGoToPageListener(this.barsController);
        this.readerView.getGlobalListener().addGoToPageListener(this);

        // One object serves as both the reading-motion navigation listener and the reading-motion
        // detector listener.
        this.guidedNavigation = new ReaderGuidedNavigation(this.readerView, this.barsController);
        this.readerView.setOnReadingMotionNavigationListener(this.guidedNavigation);
        this.readerView.setOnReadingMotionDetectorListener(this.guidedNavigation);

        // A single tap on the pages shows or hides the bars.
        this.readerView.pager.getPagerLayoutEventWell().singleTapAction = new Runnable()
        {
            @Override
            public void run()
            {
                toggleReaderUI();
            }
        };

        // These registrations are removed in onDestroy. They are made only when the document
        // opened.
        DispatchListenersManager.getInstance().addListener(QuitRequestListener.class, this);
        DispatchListenersManager.getInstance().addListener(ReaderUiListener.class, this);

        // Text selection and annotations on PDF pages, fed the page gestures; a zoom's end reopens it.
        if (ReaderConfig.smoothScroll)
        {
            // The new SelectionManager is not kept here. The code below reaches it only through
            // SelectionManager.getInstance(), which it checks for null, and onDestroy calls
            // SelectionManager.release().
            new SelectionManager(new SelectionContextHelper(this.readerView, this), this.document.getAnnotationsManager());
            // The EventWellLayout is fetched per context, and the selection handler is added to
            // its gesture handlers.
            EventWellLayout.getInstance(this).addGestureHandler(this.selectionGestures);
            EventWellLayout.getInstance(this).gestureListeners.add(new EventWellLayout.GestureListener()
            {
                @Override
                public void onGestureHandled(GestureHandler handler, GestureType type, Direction direction, Constants.Point position)
                {
                }

                @Override
                public void onGestureEnded(GestureHandler handler, GestureType type, Direction direction)
                {
                    // Only the end of a Scale gesture matters here; other gestures that end are
                    // ignored.
                    if (type == GestureType.Scale && SelectionManager.getInstance() != null)
                        SelectionManager.getInstance().endZoom();
                }
            });
        }

        // An optional starting location. With none, the reader opens wherever the ReaderView
        // starts.
        ReaderLocation location = (ReaderLocation) getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_GO_TO_LOCATION);
        if (location != null)
            this.readerView.resolveLocation(location, false);
    }

    /**
     * Shows the error; closing it closes the reader.
     */
    public void showFatalErrorDialog(String message)
    {
        // setCancelable(false) stops back or an outside touch from dismissing the dialog, so the
        // close button, which finishes the activity, is the only way out.
        new AlertDialog.Builder(this).setTitle(AppResources.Strings.afdpreaderengine_dialog_title_error).setMessage(message).setCancelable(false)
                .setPositiveButton(AppResources.Strings.afdpreaderengine_dialog_btn_close, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).show();
    }

    public ReaderView getReaderView()
    {
        return this.readerView;
    }

    public ReaderGuidedNavigation getReaderGuidedNavigation()
    {
        return this.guidedNavigation;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.resumed = true;
        // readerView is null when opening failed, so the lifecycle calls check for it.
        if (this.readerView != null)
        {
            this.readerView.resume();
        }
    }

    @Override
    protected void onPause()
    {
        // Cleared before releasing the view, so a quit request for the current reader arriving
        // from now on is ignored.
        this.resumed = false;
        if (this.readerView != null)
            this.readerView.release();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        DispatchListenersManager.getInstance().removeListener(QuitRequestListener.class, this);
        DispatchListenersManager.getInstance().removeListener(ReaderUiListener.class, this);
        if (this.readerView != null)
            this.readerView.destroy();
        SelectionManager.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled overview or one with no data leaves the reader where it was.
        if (requestCode == REQUEST_OVERVIEW && resultCode == RESULT_OK && data != null)
        {
            // The overview answers the position of the page among all pages, article after article.
            int position = data.getIntExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, 0);
            // Example: articles with 3, 2 and 4 pages and position 4. Article 0 fails 4 < 3, so
            // position becomes 1, and article 1 passes 1 < 2, giving navigateToPage(1, 1). A
            // position at or past the total matches no article and nothing happens. A missing
            // extra reads as 0, the first page.
            List<Article> articles = this.document.getArticles();
            for (int articleIndex = 0; articleIndex < articles.size(); articleIndex++)
            {
                // Pages are counted in the document's best layout for this device, so the mapping
                // follows the layout shown.
                int pages = articles.get(articleIndex).getLayout(this.document.getBestLayout(this)).getPages().size();
                if (position < pages)
                {
                    this.readerView.navigateToPage(articleIndex, position);
                    return;
                }
                position -= pages;
            }
        }
    }

    // Reader UI and quit requests

    @Override
    public void toggleReaderUI()
    {
        // The new visibility is the opposite of the menu bar's current visibility, so the bars
        // show or hide together as one UI.
        this.barsController.setReaderUIVisibility(!this.barsController.currentState.isMenuBarVisible());
    }

    @Override
    public void onQuitAllReadersRequest()
    {
        // Every reader listening finishes, whether in front or not.
        finish();
    }

    @Override
    public void onQuitCurrentReaderRequest()
    {
        // Every open reader hears the request: the one in front quits.
        if (this.resumed)
            finish();
    }

    /**
     * Nested readers (opened by a modal document action, with a history entry) quit.
     */
    @Override
    public void onQuitNestedReadersRequest()
    {
        // Only readers whose intent carries a history entry finish; a reader opened without one
        // stays open.
        if (getIntent().hasExtra(IReaderFactory.READER_EXTRA_HISTORY_ENTRY))
            finish();
    }

    @Override
    public View createView(int viewType)
    {
        // The bookmark menu items build every view the menu bar asks for.
        return this.bookmarkMenuItems.createView(viewType);
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int pageIndex)
    {
        // Either bar may not exist, so each is updated only when present. The label is the caption
        // SpreadHelper gives for the page reached.
        if (this.barsController.menuBar != null)
            this.barsController.menuBar.setPageLabel(SpreadHelper.getPageCaptionForDisplay(this.document.getPage(this, articleIndex, pageIndex)));
        if (this.barsController.browseBar != null)
            this.barsController.browseBar.isAtArticle(articleIndex);
    }

    // Browse bar listener

    @Override
    public void onSeekChanged(int pageIndex)
    {
        // the spread bar reports its first position while the bars controller is being built
        if (this.barsController != null)
            this.barsController.scheduleAutoHide();
    }

    @Override
    public int getNumberOfPages()
    {
        // Example: articles with 3, 2 and 4 total pages give 9. A document without articles gives
        // 0.
        int pages = 0;
        for (Article article : this.document.getArticles())
            pages += article.getNbrTotalPages();
        return pages;
    }

    /**
     * Moves the pages' bottom edge above the browse bar while it is shown.
     */
    @Override
    public void onBrowserBarStateTypeChanged(DisplayStateType state)
    {
        // The offset changes only once the bars controller, the browse bar and a current page all
        // exist.
        if (this.barsController == null || this.barsController.browseBar == null || this.readerView.getCurrentLayoutContainer() == null)
            return;
        // ADDED and ADDING raise the bottom edge by the browse bar's layout height; every other
        // state puts it back to 0.
        this.readerView.setBottomOffset(state == DisplayStateType.ADDED || state == DisplayStateType.ADDING ? this.barsController.browseBar.getLayoutParams().height : 0);
    }

    /**
     * The thumbnail (else the preview) of the article's first page, scaled to the given height.
     */
    @Override
    public Bitmap getThumbnailBitmap(int pageNumber, int size)
    {
        // The int size serves as the target height of the float overload.
        return getThumbnailBitmap(pageNumber, (float) size);
    }

    @Override
    public Bitmap getThumbnailBitmap(int pageNumber, float height)
    {
        // pageNumber is an article index, and the image is that article's first page.
        String path = thumbnailPath(pageNumber);
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        // A missing file, or a height of 0 or less, returns the bitmap as decoded, which may be
        // null, without scaling.
        if (bitmap == null || height <= 0)
            return bitmap;
        // The aspect ratio is kept. Example: a 300x400 image at height 100 gives width
        // round(300*100/400) = 75. Math.max keeps both sides at least 1 pixel.
        int width = Math.max(1, Math.round(bitmap.getWidth() * height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, Math.round(height)), true);
    }

    @Override
    public Constants.Size getThumbnailBitmapSize(int pageNumber, int height)
    {
        String path = thumbnailPath(pageNumber);
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, which gives the size without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves outHeight at 0 or less, so null is returned, which also avoids
        // dividing by zero.
        if (options.outHeight <= 0)
            return null;
        // Example: a 600x800 image at height 200 gives width 600*200/800 = 150.
        return new Constants.Size((double) options.outWidth * height / options.outHeight, height);
    }

    private String thumbnailPath(int articleIndex)
    {
        // Indexes outside the articles return null, so the thumbnail methods give null too.
        if (articleIndex < 0 || articleIndex >= getNumberOfArticles())
            return null;
        Page page = this.document.getPage(this, articleIndex, 0);
        String path = page.getThumbnailFilePath();
        // An empty thumbnail path falls back to the first page's preview file.
        return TextUtils.isEmpty(path) ? page.getPreviewFilePath() : path;
    }

    @Override
    public Page getPage(int pageIndex, int numberOfRequestedViews)
    {
        // Both arguments are passed straight to the document's getPage with this activity as
        // context.
        return this.document.getPage(this, pageIndex, numberOfRequestedViews);
    }

    @Override
    public int getNumberOfArticles()
    {
        return this.document.getArticles().size();
    }

    @Override
    public void goToArticle(int articleIndex)
    {
        // An article is always entered at its first page.
        this.readerView.navigateToPage(articleIndex, 0);
    }

    /**
     * Highlights the result's text on the PDF background of the current page.
     */
    @Override
    public void highlightSearch(SearchResult result)
    {
        // Without a current page nothing is highlighted.
        LayoutContainer container = this.readerView.getCurrentLayoutContainer();
        if (container == null)
            return;
        // Every PDF background on the current page gets the result's text to highlight, and other
        // elements are skipped.
        for (LayoutElement layoutElement : container.getLayoutElements())
        {
            if (layoutElement instanceof LEBackgroundPDF)
                ((LEBackgroundPDF) layoutElement).highlightText(result.text);
        }
    }

    /**
     * Runs a menu item or a browse bar button, by its MenuBarItemDescription type.
     */
    @Override
    public void onMenuAction(View sender, int type, AveActionDescription arg)
    {
        switch (type)
        {
            case MenuBarItemDescription.TYPE_CLOSE:
                finish();
                break;
            case MenuBarItemDescription.TYPE_SETTINGS:
                // The settings popup edits the document's reader settings and is anchored to the
                // button that was tapped.
                new SettingsPopup(this, this.document.getReaderSettings()).show(sender);
                break;
            case MenuBarItemDescription.TYPE_HELP:
                WebView help = new WebView(this);
                // The help page is sized from the reader view. Example: a 1200x800 reader gives a
                // 900x400 page.
                help.setLayoutParams(new FrameLayout.LayoutParams(this.readerView.getWidth() * 3 / 4, this.readerView.getHeight() / 2));
                // The help page is a bundled asset whose file name comes from a string resource.
                help.loadUrl("file:///android_asset/" + getString(AppResources.Strings.afdpreader_help_popup_html_asset));
                ArrowPopup helpPopup = new ArrowPopup(this);
                helpPopup.setContentView(help);
                helpPopup.show(sender);
                break;
            case MenuBarItemDescription.TYPE_GALLERY:
                // Gallery and screenshot run as document actions through the reader's action
                // controller, like the actions of the pages.
                this.readerView.getAveActionController().executeAction(sender, new AveActionStartGallery());
                break;
            case MenuBarItemDescription.TYPE_SCREENSHOT:
                this.readerView.getAveActionController().executeAction(sender, new AveActionDescription(AveActionDescription.ACTION_TYPE_SCREENSHOT));
                break;
            case MenuBarItemDescription.TYPE_SUMMARY:
                // Opens the first page of the article the document names as its summary.
                this.readerView.navigateToPage(this.document.getIndexForSummaryArticle(), 0);
                break;
            case MenuBarItemDescription.TYPE_SEARCH:
                this.barsController.toggleSearch();
                break;
            case MenuBarItemDescription.TYPE_TOC:
                this.barsController.toggleToc();
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_ANNOTATION:
                this.barsController.toggleAnnotation();
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_DEBUG:
                this.barsController.toggleDebug();
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_GOTO_PREVIOUS_PAGE:
                // Goes by article, not by page. At the first article this does nothing.
                if (this.readerView.getCurrentArticleIndex() > 0)
                    goToArticle(this.readerView.getCurrentArticleIndex() - 1);
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE:
                // Example: with 5 articles, index 4 is the last, so 4 < 4 fails and nothing
                // happens.
                if (this.readerView.getCurrentArticleIndex() < getNumberOfArticles() - 1)
                    goToArticle(this.readerView.getCurrentArticleIndex() + 1);
                break;
            case MenuBarItemDescription.TYPE_SHOW_ALL_PAGES:
            case MenuBarItemDescription.SPECIAL_TYPE_MATRICE_VIEW:
                // The document goes to the overview through ActivityExtraReference, not through
                // intent extras.
                ActivityExtraReference.getInstance().putExtras(MatriceViewActivity.class, this.document, null);
                Intent intent = new Intent(this, MatriceViewActivity.class);
                LayoutContainer container = this.readerView.getCurrentLayoutContainer();
                // The current page's index is sent as the overview's starting position. Without a
                // current page, no position is sent.
                if (container != null)
                    intent.putExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, container.getPageModel().getIndex());
                // The choice comes back to onActivityResult under REQUEST_OVERVIEW.
                startActivityForResult(intent, REQUEST_OVERVIEW);
                break;
            default:
                // Any other type runs its attached action, and a type without one does nothing.
                if (arg != null)
                    this.readerView.getAveActionController().executeAction(sender, arg);
                break;
        }
    }

    @Override
    public String getDisplayFormat()
    {
        // No display format is given to the bars.
        return null;
    }

    /**
     * The name of the article's first page, else its number.
     */
    @Override
    public String getFormatedPageIndex(int pageIndex)
    {
        // An index outside the articles gives an empty label.
        if (pageIndex < 0 || pageIndex >= getNumberOfArticles())
            return "";
        String name = this.document.getPage(this, pageIndex, 0).getName();
        // Example: a nameless first page in article 4 gives "5", because the number counts from 1.
        return TextUtils.isEmpty(name) ? Integer.toString(pageIndex + 1) : name;
    }

    @Override
    public List<String> getPagesNames()
    {
        // No list of page names is given, so the bars fall back to their other means.
        return null;
    }

    @Override
    public void goToLocation(ReaderLocation location, boolean changeDisplayState)
    {
        // Browse bar requests resolve with true, while the starting location in onHashChecked uses
        // false.
        this.readerView.resolveLocation(location, true);
        // Going to a location hides the bars only when the caller asks for it.
        if (changeDisplayState)
            this.barsController.setReaderUIVisibility(false);
    }
}
