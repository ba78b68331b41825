/*
 * Builds the half-transparent menu bar shown at the top of the reader's glasspane, and keeps its
 * bookmark list in step with the document's annotations. initView creates the view once, along
 * with a bookmark adapter and an implementation object that MenuView calls for its actions. Those
 * actions either work on the reader view and annotations manager directly or broadcast requests
 * through DispatchListenersManager to whichever TOC, annotation, search or quit listeners are
 * registered. Annotation changes and page jumps reach the bar through listeners registered in
 * initView, which must run before the other bar methods have a view to act on.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.annotations.PageInfoJsonHelper;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.QuitRequestListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Default MenuBar
 */
public class MenuBar extends Glasspane.GlasspaneBar {

    /**
     * Contract the menu view calls into: bookmark actions on the current page, quitting, clipping,
     * page navigation, and show or toggle requests for the TOC, annotation and search panels.
     */
    public interface MenuBarImplementation {
        public void toggleBookmarkForCurrentPage();

        public boolean isCurrentPageBookmarked();

        public void quitReader();

        public void startClippingTool();

        public BookmarkAdapter getDocumentBookmarks();

        public void gotoPage(int articleIndex, int pageIndex);

        public int getNumPagesInArticle(int articleIndex);

        public void showTOC(boolean isVisible, boolean animated);

        public void toggleTOC();

        public void showAnnotation(boolean isVisible, boolean animated);

        public void toggleAnnotation();

        public void showSearch(boolean isVisible, boolean animated);

        public void toggleSearch();
    }
    /**
     * Null until initView runs, then reused for the life of this bar.
     */
    MenuView _menuBarView;
    /**
     * Built in initView before the menu view, because the implementation's getDocumentBookmarks
     * hands out this field.
     */
    BookmarkAdapter _bookmarkAdapter;

    public MenuBar(Glasspane glasspane) {
        super(glasspane, 1, 0);
    }

    /**
     * The returned object closes over the given document, reader view and manager, so it always
     * acts on the reader it was built for.
     */
    private MenuBarImplementation buildImpl(final Context context, final String issueId, final AVEDocument doc, final ReaderView readerView, final AnnotationsManager bookmarkManager) {
        return new MenuBarImplementation() {
            @Override
            public void toggleBookmarkForCurrentPage() {
                // The page is looked up only for its name, which is stored with the bookmark.
                Page p = doc.getArticle(readerView.getCurrentArticleIndex()).getPage(getGlasspane().getContext(), readerView.getCurrentPageIndex());

                // The bookmark is keyed by the reader's current page reference and carries the
                // page name and page info JSON taken from the reader view.
                bookmarkManager.toggleBookmark(readerView.getCurrentPageReference(), p.getName(), PageInfoJsonHelper.getPageInfoJson(readerView));
            }

            @Override
            public boolean isCurrentPageBookmarked() {
                // The check uses getPageReference(0), while toggling uses
                // getCurrentPageReference.
                return bookmarkManager.getBookmark(readerView.getPageReference(0)) != null;
            }

            @Override
            public void quitReader() {
                // Nothing is closed here; every registered QuitRequestListener receives the
                // request and handles it.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<QuitRequestListener>(QuitRequestListener.class) {
                    @Override
                    public void dispatch(QuitRequestListener t) {
                        t.onQuitCurrentReaderRequest();
                    };
                });
            }

            @Override
            public void startClippingTool() {
                // The glasspane starts fading out before the clipping tool is launched for this
                // reader view.
                getGlasspane().startFadeAnimation(false);
                ClippingToolActivity.start(context, readerView, null);
            }

            @Override
            public BookmarkAdapter getDocumentBookmarks() {
                return _bookmarkAdapter;
            }

            @Override
            public void gotoPage(int articleIndex, final int pageIndex) {
                // Navigation is requested first, then the glasspane fades out so the menu is
                // dismissed after a jump.
                readerView.navigateToPage(articleIndex, pageIndex);
                getGlasspane().startFadeAnimation(false);
            }

            @Override
            public int getNumPagesInArticle(int articleIndex) {
                // The count comes from getNbrTotalScreen, so it counts screens in the article.
                return doc.getArticle(articleIndex).getNbrTotalScreen();
            }

            @Override
            public void showTOC(final boolean isVisible, final boolean animated) {
                // The two booleans are passed to perform as extra arguments; the dispatch
                // parameters shadow the outer ones and receive those values.
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnTocRequest, Boolean, Boolean>(OnTocRequest.class) {
                    @Override
                    public void dispatch(OnTocRequest t, Boolean isVisible, Boolean animated) {
                        t.setTocVisibility(isVisible, animated);
                    };
                }, isVisible, animated);
            }

            @Override
            public void toggleTOC() {
                // Toggle requests carry no state, so each listener decides the new visibility
                // itself.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnTocRequest>(OnTocRequest.class) {
                    @Override
                    public void dispatch(OnTocRequest t) {
                        t.toggleToc();
                    };
                });
            }

            @Override
            public void showAnnotation(final boolean isVisible, final boolean animated) {
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnAnnotationRequest, Boolean, Boolean>(OnAnnotationRequest.class) {
                    @Override
                    public void dispatch(OnAnnotationRequest t, Boolean isVisible, Boolean animated) {
                        t.setAnnotationVisibility(isVisible, animated);
                    };
                }, isVisible, animated);
            }

            @Override
            public void toggleAnnotation() {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnAnnotationRequest>(OnAnnotationRequest.class) {
                    @Override
                    public void dispatch(OnAnnotationRequest t) {
                        t.toggleAnnotation();
                    };
                });
            }

            @Override
            public void showSearch(final boolean isVisible, final boolean animated) {
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnSearchRequest, Boolean, Boolean>(OnSearchRequest.class) {
                    @Override
                    public void dispatch(OnSearchRequest t, Boolean isVisible, Boolean animated) {
                        t.setSearchVisibility(isVisible, animated);
                    };
                }, isVisible, animated);
            }

            @Override
            public void toggleSearch() {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnSearchRequest>(OnSearchRequest.class) {
                    @Override
                    public void dispatch(OnSearchRequest t) {
                        t.toggleSearch();
                    };
                });
            }

        };
    }

    @Override
    public View initView(final Context context, final String issueId, final AVEDocument doc, ReaderView readerView) {

        // Makes initView idempotent: a later call returns the existing view, ignores its new
        // arguments and registers no further listeners.
        if (_menuBarView == null) {

            final AnnotationsManager bookmarkManager = doc.getAnnotationsManager();
            _bookmarkAdapter = new BookmarkAdapter(context, bookmarkManager, issueId, doc);

            _menuBarView = new MenuView(context, buildImpl(context, issueId, doc, readerView, bookmarkManager));
            // Full width at the top of the glasspane layout, height wrapping the content.
            _menuBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.TOP));
            // ARGB value: black at half opacity.
            _menuBarView.setBackgroundColor(0x80000000);

            // consume all touches so they do not reach the reader below
            _menuBarView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Any change to a bookmark annotation, or a load of the manager, refreshes the
            // adapter; other annotation types are ignored.
            bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type) {
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                        _bookmarkAdapter.update();
                    }
                }

                @Override
                public void onLoaded() {
                    _bookmarkAdapter.update();
                }
            });

            readerView.getGlobalListener().addGoToPageListener(new ReaderGlobalListener.GoToPageListener() {

                @Override
                public void onGoToPageInArticle(LayoutContainer container, int articleIndex, int pageIndex) {
                    // The page for the new position is fetched and the result discarded before the
                    // menu is told the new article and page indices.
                    doc.getArticle(articleIndex).getPage(context, pageIndex);

                    _menuBarView.update(articleIndex, pageIndex);
                }
            });

            // Initial fill; if the manager is not initialized yet this does nothing and the list
            // stays empty until a listener calls update again.
            _bookmarkAdapter.update();
        }
        return _menuBarView;
    }

    @Override
    public View getView() {
        return _menuBarView;
    }

    @Override
    public void onFadeOut(boolean animated) {
        // onFadeOut can arrive before initView, when there is no view yet.
        if (_menuBarView != null) {
            _menuBarView.fadeOut();
        }
    }

    @Override
    public void setFeatureState(boolean isEnabled, boolean animated, Object params) {
        // Only disabling acts; enabling leaves the bar as it is.
        if (!isEnabled) {
            _menuBarView.fadeOut();
        }
    }

    @Override
    public void toggleBarState() {
        // Always fades out rather than switching between two states.
        _menuBarView.fadeOut();
    }

    /**
     * List adapter over a local copy of the manager's bookmarks; update refills the copy and
     * remove shrinks it, and positions index into that copy.
     */
    public class BookmarkAdapter extends BaseAdapter {

        AnnotationsManager _manager;
        Context _context;
        List<IAnnotation> _bookmarks;
        String _issueID;
        AVEDocument _doc;

        public BookmarkAdapter(Context context, AnnotationsManager manager, String issueID, AVEDocument doc) {
            this._bookmarks = new ArrayList<IAnnotation>();
            this._context = context;
            this._manager = manager;
            this._issueID = issueID;
            this._doc = doc;
        }

        /**
         * TextUtils.isEmpty covers null and empty alike, so the preview file path is used whenever
         * the page has no thumbnail path.
         */
        public String getPageThumbPath(int numArticle, int numPage) {

            Page p = this._doc.getPage(_context, numArticle, numPage);

            String thumbPath = p.getThumbnailFilePath();
            if (TextUtils.isEmpty(thumbPath))
                thumbPath = p.getPreviewFilePath();

            return thumbPath;
        }

        /**
         * Private, but reachable from MenuBar's listeners because the adapter is an inner class.
         */
        private void update() {
            if (_manager != null && _manager.isInitialized()) {
                // The bookmarks are fetched on a background thread, while the list rebuild, the
                // list refresh and the menu update are posted back to the view's thread. Nothing
                // runs until the manager reports it is initialized.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The bookmarks are fetched off the view's thread, and the shared list is
                        // cleared and refilled on that thread, where getCount and getView read it.
                        final List<IAnnotation> bookmarks = new ArrayList<IAnnotation>(_manager.getBookmarks());
                        _menuBarView.post(new Runnable() {

                            @Override
                            public void run() {
                                _bookmarks.clear();
                                _bookmarks.addAll(bookmarks);
                                notifyDataSetChanged();
                                _menuBarView.update();
                            }
                        });

                    }
                }).start();

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // BookmarkView is an inner class of MenuView, so it is created through the menu
                // view instance; a recycled convertView is reused as is.
                view = _menuBarView.new BookmarkView(_context);
            }

            // Every bookmark location is cast to PagePositionLocation; its section is the article
            // index and its spread the screen index.
            PagePositionLocation location = (PagePositionLocation) _bookmarks.get(position).getLocation();
            int articleIndex = location.getNumSection();
            int screenIndex = location.getNumSpread();
            String thumbPath = getPageThumbPath(articleIndex, screenIndex);

            ((MenuView.BookmarkView) view).reuse(thumbPath, articleIndex, screenIndex);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            PagePositionLocation location = (PagePositionLocation) _bookmarks.get(position).getLocation();
            // Combines both indices into one id; for example section 2, spread 15 gives 2 * 1000 +
            // 15 = 2015.
            return location.getNumSection() * 1000 + location.getNumSpread();
        }

        @Override
        public Object getItem(int position) {
            return _bookmarks.get(position);
        }

        @Override
        public int getCount() {
            return _bookmarks.size();
        }

        /**
         * Deletes each bookmark from the manager and from the local list in the order given, so
         * each position indexes the list as it stands after earlier removals; for example, {1, 3}
         * on five items removes original items 1 and 4. No change notification is sent here.
         */
        public void remove(int[] positions) {
            for (int position : positions) {
                IAnnotation bookmark = _bookmarks.get(position);
                if (bookmark != null) {
                    _manager.delete(bookmark);
                    this._bookmarks.remove(position);
                }
            }

        }

        /**
         * Linear scan returning the first bookmark on the given article and screen, or -1 when
         * that page has no bookmark.
         */
        public int getAdapterPositionForDocumentPosition(int currentArticleIndex, int currentPageIndex) {
            for (int i = 0; i < this._bookmarks.size(); ++i) {
                PagePositionLocation location = (PagePositionLocation) _bookmarks.get(i).getLocation();
                int articleIndex = location.getNumSection();
                int screenIndex = location.getNumSpread();

                if (articleIndex == currentArticleIndex && screenIndex == currentPageIndex)
                    return i;
            }
            return -1;
        }
    }

}
