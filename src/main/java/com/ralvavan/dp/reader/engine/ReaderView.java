/*
 * Hosts the reader for one document and drives navigation through it. The constructor applies
 * stored reader preferences to the document's settings, then nests an article pager (one page per
 * article, each holding its own page pager) inside a shared gesture layer, with a web overlay
 * above. Each navigation request (page, spread page, scene, anchor or location) picks one of three
 * ways to move: an adjacent swipe-like pager move, a transition frame animation, or a fade out and
 * back in. When the target page's elements are not loaded yet, the request waits in pending maps
 * and flags, and the element-created and element-loaded callbacks consume it later. The view joins
 * a shared dispatcher for interaction, element, visibility, fullscreen and slice events, and only
 * destroy takes it off again.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.AnimationsManager;
import com.ralvavan.dp.reader.engine.navigation.ContentIndexController;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.PageDirection;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.overlay.OverlayFactory;
import com.ralvavan.dp.reader.gallery.GalleryManager;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.popup.LayoutElementPopup;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.visitor.MediaVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.SubLayoutVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.motion.MotionListener;
import com.ralvavan.dp.reader.motion.MotionDispatcher;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigationListener;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.services.rendering.RenderingService;
import com.ralvavan.dp.reader.storage.ReaderPreferences;
import com.ralvavan.dp.reader.storage.ReaderSession;
import com.ralvavan.dp.reader.storage.StorageManager;
import com.ralvavan.dp.reader.widget.pager.ArticlePagerAdapter;
import com.ralvavan.dp.reader.widget.pager.PagerAnimationFrame;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.SwipeBehavior;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.web.server.WebServerControllerListener;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * layout used to read AVE.
 */
@SuppressLint("ViewConstructor")
public class ReaderView extends ReaderViewAbs implements VisibilityListener, LayoutContainer.LayoutElementsListener,
        LayoutContainer.InteractionListener, FullscreenLEActivity.LayoutElementListener, LESlice.SliceDisplayListener,
        PagerLayout.OnPageChangeListener, AnimationMultiple.AnimationMultipleListener,
        DialogUtils.SimpleQuestionListener, PropertyChangeListener {

    /**
     * Set in the constructor by casting the view's context, so the view can only be built with an
     * Activity context. It is used for orientation requests, for finishing on an error dialog, and
     * for the shared gesture layer.
     */
    final Activity activity;

    /**
     * Handler from the shared factory. It runs the fade-in fallback, the delayed scene framing
     * after a spread scroll, and the end-of-transition clean-up.
     */
    private final Handler handler;

    /**
     * Engine built around this view. onFinishedLECreated binds every created element's actions to
     * it, and popups and marker jumps run through it too.
     */
    public final ReaderEngine aveActionController;

    /**
     * In-app web pages opened from an element, shown over the pages.
     */
    final WebOverlay webOverlay;

    /**
     * Shared navigator whose root view is set to this view in the constructor. It is stopped
     * before article changes and configuration changes, and its goToRect frames a scene rectangle.
     */
    private ReadingMotionNavigator readingMotionNavigator;

    /**
     * Receives page-displayed notifications. Its media and sub-layout listener lists are attached
     * to each loaded element by the visitors below, and its document load listeners hear about
     * page changes.
     */
    public final ReaderGlobalListener globalListener;

    /**
     * Read once in the constructor and written back in propertyChange, both only when the menu bar
     * has a settings item.
     */
    private final ReaderPreferences preferences;

    private ArticlePagerAdapter pagerAdapter;

    /**
     * Last popup shown. It is dismissed when an interaction starts and when the configuration
     * changes.
     */
    private LayoutElementPopup popup;

    /**
     * True between onShow and onHide and during a bitmap transition. While it is set,
     * updateOrientation and refreshSystemUi do nothing.
     */
    private boolean orientationLocked;

    /**
     * Marker jumps waiting for their page, keyed by Point(article, page) with the page clamped to
     * at least 0. goToAnchor fills it, and processPendingMarker consumes the entry matching the
     * current page.
     */
    private final Map<Point, AveActionGoToMarker> pendingMarkers;

    /**
     * Scene id waiting for each article's elements to load; a later request for the same article
     * replaces the earlier one. Entries are removed once the scene rectangle has been handed to
     * the navigator.
     */
    private final Map<Integer, String> pendingScenes;

    /**
     * Scroll targets waiting for element creation, keyed by Point(article, page in spread). The
     * value is the animation listener for the scroll, and every caller in this view stores null.
     */
    final Map<Point, AnimationMultiple.AnimationMultipleListener> pendingListeners;

    /**
     * Callbacks run by applyPageCallbacks. Point(article, 0) lists are run once and dropped. The
     * Point(-1, -1) list holds global listeners that are run on every load and are kept.
     */
    private final Map<Point, List<PageLoadedListener>> pendingPageCallbacks;

    /**
     * Outer pager; its current page is the current article index.
     */
    public Pager pager;

    /**
     * Process-wide gesture layer from getInstance. It hosts the pager, and its touchEnabled flag
     * is switched off during transitions and on again when they finish.
     */
    private EventWellLayout eventWellLayout;

    /**
     * Set together with a pendingListeners entry. It is cleared in onFinishedLECreated only once
     * the created article has an entry.
     */
    boolean pendingNavigation;
    /**
     * Set when goToAnchor moves to an article whose elements are already loaded; cleared when the
     * target page finishes loading.
     */
    private boolean pendingAnchorNavigation;
    private boolean pendingSceneNavigation;
    /**
     * Stored by navigateToSpreadPage so that the scroll deferred to onFinishedLECreated uses the
     * same animation choice.
     */
    private boolean animateNavigation;
    /**
     * When false, a scene is not framed in landscape: navigateToScene returns early, and
     * onFinishedLELoading scrolls within the spread first.
     */
    private boolean animateScene;

    /**
     * Both last 200 ms; the fade-in decelerates and the fade-out accelerates.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    /**
     * Kept even when guided navigation is off; it is only handed to the navigator if guided
     * navigation is active when the setter runs.
     */
    private ReadingMotionNavigationListener navigationListener;

    private ReadingMotionNavigationListener navigationListenerReflow;

    /**
     * Added to the current container's motion detector on each isAtIndex while guided navigation
     * is active.
     */
    private MotionListener motionDetectorListener;

    /**
     * False until the pager first reports a position in isAtIndex. Until then every navigation is
     * forced to run without animation.
     */
    private boolean pagerReady;

    /**
     * Frame drawn over the pager for the running long-distance transition. PageAnimationListener
     * removes it when the animation ends.
     */
    private PagerAnimationFrame transitionFrame;

    /**
     * Non-null while a transition is outstanding. onFinishedLELoading defers page callbacks until
     * it reports ended.
     */
    private PageAnimationListener transitionListener;

    /**
     * Off by default. When off, long jumps fade out and back in instead of playing a transition
     * frame.
     */
    public boolean animationEnabled = false;

    /**
     * Article whose scene the scroll-end listener frames after a spread scroll.
     */
    private int pendingArticleIndex;

    static {
        // Loads the native library once when the class is loaded, before any instance exists.
        System.loadLibrary("fpdfembedsdk");
        // The debug overlay is enabled only when the device model string contains that substring.
        ReaderConfig.debugOverlay = Build.MODEL.contains("arc 7HD");
    }

    public ReaderView(final Context context, AVEDocument aveDocument) {
        super(context, aveDocument);

        // Drops any cache instance left by a previous reader before this document's disk cache is
        // set up below.
        BitmapCache.releaseInstance();

        this.activity = ((Activity) this.getContext());

        this.handler = SafeHandler.getInstance().createHandler();

        this.aveActionController = new ReaderEngine(this);

        // The navigator is a shared instance, so building a new view points it at this one; only
        // the latest view receives its root-view calls.
        this.readingMotionNavigator = ReadingMotionNavigator.getInstance();
        this.readingMotionNavigator.rootView = this;

        this.globalListener = new ReaderGlobalListener();

        this.pagerReady = false;
        this.popup = null;
        this.orientationLocked = false;

        this.pendingMarkers = new HashMap<>();
        this.pendingScenes = new HashMap<>();
        this.pendingListeners = new HashMap<>();
        this.pendingPageCallbacks = new HashMap<>();

        if (this.document != null) {
            // Disk cache lives in a ".cache" folder inside the document folder. mkdir creates only
            // that last level. The limit is 1024 * 1024 * 50 = 52,428,800 bytes.
            String cachePath = this.document.getDocumentPath() + File.separator + ".cache";
            File cacheDirectory = new File(cachePath);
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdir();
            }
            BitmapCache.getInstance(this.activity).initDiskCache(cachePath, "issueCache", 1024 * 1024 * 50);
        }

        // The app's web server listener (see setWebServerControllerListener) goes to the document's settings.
        this.document.getReaderSettings().setWebServerControllerListener(webServerControllerListener);

        this.preferences = ReaderPreferences.getInstance(context);
        // Stored preferences override the document's settings only when a settings menu exists.
        // The property listener is added in the same case so later changes are saved.
        if (this.isPageMenuEnabled()) {

            ReaderPreferences prefs = this.preferences;
            ReaderSettings readerSettings = this.document.getReaderSettings();
            // Zoom max is always copied. Page display is copied only when stored and not the
            // default. The three flags default to true when no value is stored.
            readerSettings.setZoomMax(prefs.getZoomMax());
            Constants.PageDisplay display = prefs.getPageDisplay();
            if (display != null && display != Constants.PageDisplay.PageDisplayDefault) {
                readerSettings.setPageDisplay(prefs.getPageDisplay());
            }

            readerSettings.setSnapActivated(prefs.getBoolean("SnapActivated", Boolean.valueOf(true)).booleanValue());
            readerSettings.setGuidedNavigationActivated(prefs.getBoolean("GuidedNavigationActivated",
                    Boolean.valueOf(true)).booleanValue());
            readerSettings.setRMDetectorActivated(prefs.getBoolean("ShowRMBarAuto", Boolean.valueOf(true))
                    .booleanValue());

            this.document.getReaderSettings().addPropertyChangeListener(this);
        }

        // Registers on the shared dispatcher; destroy removes exactly these five registrations.
        DispatchListenersManager.getInstance().addListener(LayoutContainer.InteractionListener.class, this);
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutElementsListener.class, this);
        DispatchListenersManager.getInstance().addListener(VisibilityListener.class, this);
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.LayoutElementListener.class, this);

        DispatchListenersManager.getInstance().addListener(LESlice.SliceDisplayListener.class, this);

        GalleryManager.init(this.activity, this.document.getGallery());

        Point displaySize = DeviceUtils.getDisplaySize(this.getContext());
        // Pre-rendering is prepared only when the longer screen side exceeds 1280 px, for example
        // 1920x1080 but not 1280x800.
        if (Math.max(displaySize.x, displaySize.y) > 1280) {
            RenderingService.getInstance()
                    .prepare(context, aveDocument);
        }

        ReaderUtils.applyDisplaySettings(this.activity, this.document);

        if (this.document.hasFadeTransitionEnable()) {
            // With fade transitions the reader starts hidden. showWithFade, called at the end of
            // onFinishedLELoading, fades it in once the first page has loaded.
            this.setVisibility(INVISIBLE);
        }

        this.pagerAdapter = new ArticlePagerAdapter(this.document);
        this.pagerAdapter.layoutElementsListener = this;
        this.pagerAdapter.interactionListener = this;

        // Without swipe the pager gets navigation mode NONE, and the swipe behaviour is only set
        // when swipe is enabled.
        this.pager = new Pager(this.activity,
                (this.document.isSwipeEnabled()) ? this.document.getArticleNavigation()
                        : AVEDocument.NavigationModeType.NONE);
        this.pager.setContentIndexController(this);
        this.pager.setOnPageChangeListener(this);
        if (this.document.isSwipeEnabled()) {
            this.pager.setSwipeMode(SwipeBehavior.Mode.SWIPE);
        }
        this.pager.setPagerType(PagerType.ARTICLE);
        this.pager.setForceClearEventWell(true);
        this.pager.setOrientation(LinearLayout.HORIZONTAL);

        if (this.document.getPagingMode() == 1) {
            this.pager.setPagingEnabled(false);
        }

        // Right-to-left documents invert reading direction and force snapping toward the end
        // direction.
        if (!this.document.isRightToLeftMode()) {
            this.pager.setInversedReading(false);
        } else {
            this.pager.setInversedReading(true);
            this.pager.setForceSnapEndDirection(true);
        }

        this.pager.setMarginViews(Pixels.convertPixelsToDips(this.getContext(), 12));
        this.pager.setAdapter(this.pagerAdapter, false);

        this.eventWellLayout = EventWellLayout.getInstance(this.activity);

        // The gesture layer is shared across readers and a view can have only one parent, so it is
        // detached from any previous parent first.
        if (this.eventWellLayout.getParent() != null) {
            ((ViewGroup) eventWellLayout.getParent()).removeView(this.eventWellLayout);
        }
        eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        {
            PagerEventWell pagerLayoutEventWell = this.pager.getPagerLayoutEventWell();
            // The pager's own gesture well, when present, joins the layer's handlers so touches on
            // the layer reach the pager.
            if (pagerLayoutEventWell != null) {
                this.eventWellLayout.gestureHandlers.add(pagerLayoutEventWell);
            }
        }

        this.addView(this.eventWellLayout);
        this.eventWellLayout.addView(this.pager);

        // Added after the gesture layer, so the web overlay is stacked above the pages.
        this.webOverlay = new WebOverlay(this.activity);
        this.addView(this.webOverlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.fadeInAnimation = new AlphaAnimation(0f, 1f);
        this.fadeInAnimation.setDuration(200);
        this.fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        this.fadeOutAnimation = new AlphaAnimation(1f, 0f);
        this.fadeOutAnimation.setDuration(200);
        this.fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * True when the menu bar contains the settings item. It gates both reading preferences in the
     * constructor and writing them in propertyChange.
     */
    private boolean isPageMenuEnabled() {
        return this.document.getMenuBar()
                .containsItem(MenuBarItemDescription.TYPE_SETTINGS);
    }

    /**
     * Removes the shared gesture layer, with the pager inside it, from this view and hands it to
     * the caller to re-parent.
     */
    public final EventWellLayout detachEventWell() {
        this.removeView(this.eventWellLayout);
        return this.eventWellLayout;
    }

    /**
     * The navigator only gets the listener if guided navigation is active at this moment; turning
     * it on later does not pass the listener on here.
     */
    public void setOnReadingMotionNavigationListener(ReadingMotionNavigationListener listener) {
        this.navigationListener = listener;
        if (this.document.getReaderSettings().isGuidedNavigationActivated()) {
            this.readingMotionNavigator.navigationListener = this.navigationListener;
        }
    }

    public void setOnReadingMotionNavigationListenerReflow(ReadingMotionNavigationListener listener) {
        this.navigationListenerReflow = listener;
        if (this.document.getReaderSettings().isGuidedNavigationActivated()) {
            this.readingMotionNavigator.reflowNavigationListener = this.navigationListenerReflow;
        }
    }

    public void setOnReadingMotionDetectorListener(MotionListener listener) {
        this.motionDetectorListener = listener;
    }

    public ReaderEngine getAveActionController() {
        return this.aveActionController;
    }

    public ReadingMotionNavigator getReadingMotionNavigator() {
        return this.readingMotionNavigator;
    }

    public void setReadingMotionNavigator(ReadingMotionNavigator readingMotionNavigator) {
        this.readingMotionNavigator = readingMotionNavigator;
    }

    public AVEDocument getAVEDocument() {
        return this.document;
    }

    public ReaderGlobalListener getGlobalListener() {
        return this.globalListener;
    }

    public final void navigateToPage(int articleIndex, int pageIndex) {
        this.navigateToPageWithAnimation(articleIndex, pageIndex, true);
    }

    /**
     * Out-of-range article indexes are ignored, and a pageIndex of -1 means the article as a
     * whole. A nearby target (same article within one page, or same page within one article) moves
     * the pager directly with animation. Otherwise, once the pager is ready with animations
     * enabled, a transition frame plays; in every other case showPage or navigateToArticle moves
     * without animation.
     */
    public final void navigateToPageWithAnimation(int articleIndex, int pageIndex, boolean animate) {
        if ((articleIndex < 0) || (articleIndex >= this.document.getArticles().size())) {
            return;
        }

        if (!this.pagerReady) {
            animate = false;
        }
        int oldArticleIndex = this.getCurrentArticleIndex();
        int oldPageIndex = this.getCurrentPageIndex();

        // When the target article's pager isn't built yet, its current page falls back to
        // pageIndex, so only the article distance decides swipe navigation.
        LayoutPager pagerPage = this.pager.getLayoutPager(articleIndex);
        Pager pagerArticle = (pagerPage != null) ? pagerPage.getPager() : null;
        int indexInArticle = (pagerArticle != null) ? pagerArticle.getCurrentPage() : pageIndex;

        // in case of swipe navigation, no animation if not needed
        boolean swipeNavigation = (animate && ((articleIndex == oldArticleIndex && Math.abs(oldPageIndex
                - indexInArticle) < 2) || (pageIndex == indexInArticle && Math.abs(oldArticleIndex - articleIndex) < 2)));
        if (!swipeNavigation) {
            if (this.pagerReady) {
                if (this.animationEnabled) {
                    this.transitionFrame = new PagerAnimationFrame(this.getContext(), this.getAVEDocument(),
                            oldArticleIndex, oldPageIndex, this.getCurrentLayoutContainer()
                                    .getCurrentPageIndexInSpread(),
                            articleIndex, pageIndex, -1);

                    this.addView(this.transitionFrame);
                    // The pager moves when the frame animation starts, hidden behind the frame.
                    // showPage then runs on the new position: if the pager already reports the
                    // target it only notifies and fades in, otherwise it moves again under a fade.
                    this.transitionListener = new PageAnimationListener(this.transitionFrame) {

                        @Override
                        public void onAnimationStart(final Animation animation) {
                            super.onAnimationStart(animation);
                            ReaderView.this.pager.goToPage(articleIndex, pageIndex);

                            if (pageIndex != -1) {
                                ReaderView.this.showPage(articleIndex, pageIndex);
                            } else {
                                ReaderView.this.navigateToArticle(articleIndex, false);
                            }
                        }
                    };
                    this.transitionFrame.setAnimationListener(this.transitionListener);
                } else {
                    if (pageIndex != -1) {
                        this.showPage(articleIndex, pageIndex);
                    } else {
                        this.navigateToArticle(articleIndex, false);
                    }
                }
            } else {
                if (pageIndex != -1) {
                    this.showPage(articleIndex, pageIndex);
                } else {
                    this.navigateToArticle(articleIndex, false);
                }
            }
        } else {
            if (articleIndex == oldArticleIndex) {
                this.navigateToPageIndex(pageIndex);
            } else {
                this.navigateToArticle(articleIndex, true);
            }
        }
    }

    /**
     * Unknown scene ids are ignored. The loop finds the page of the scene's spread whose rectangle
     * intersects the scene rectangle. Pages are laid left to right as fractions of the spread
     * size, and the final decrement undoes the last increment. Example: two equal pages give x
     * ranges 0–0.5 and 0.5–1, so a scene at x 0.7 yields indexPage 1. If no page intersects, the
     * last page is used.
     */
    private void navigateToScene(String sceneId, boolean animateNavigation, boolean animateScene) {
        Spread scene = this.getAVEDocument().getScenes()
                .get(sceneId);

        if (scene == null)
            return;
        Constants.Rect rect = new Constants.Rect();

        int indexPage = 0;
        boolean contains = false;
        while (indexPage < scene.getPages().size() && !contains) {
            Page page = scene.getPages().get(indexPage);
            rect.origin.x += rect.size.width;
            rect.size.height = page.getSize().height / scene.getSize().height;
            rect.size.width = page.getSize().width / scene.getSize().width;
            contains = rect.isIntersect(
                    this.getAVEDocument().getSceneRect().get(sceneId));
            ++indexPage;
        }
        indexPage--;

        this.animateScene = animateScene;
        if (scene != null) {
            int articleIndex = scene.getArticleIndex();
            // In the current article, the scene waits when elements aren't loaded, is skipped in
            // landscape without scene animation, and is framed at once on a spread. In another
            // article it waits in pendingScenes while the pager moves to page 0 of that article at
            // the computed page in spread.
            if (articleIndex == this.currentArticleIndex) {
                if (!this.getCurrentLayoutContainer().layoutElementsLoaded) {
                    this.pendingSceneNavigation = true;
                    this.pendingScenes.put(articleIndex, sceneId);
                } else {

                    if (!this.animateScene
                            && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        return;

                    if (this.getCurrentLayoutContainer().getPageModel() instanceof Spread) {
                        this.getReadingMotionNavigator().goToRect(
                                this.getAVEDocument().getSceneRect().get(sceneId));
                    }
                }
            } else {
                this.pendingSceneNavigation = true;
                this.pendingScenes.put(articleIndex, sceneId);
                this.navigateToSpreadPage(articleIndex, 0, indexPage, animateNavigation);
            }
        }
    }

    /**
     * Falls back to navigateToPageWithAnimation when the page is not a Spread, is null, or the
     * pager or current container is missing. Without animation it moves or defers a scroll to
     * pageInSpread. With animation it chooses a page move, an in-spread scroll, an article swipe,
     * or a long jump that defers the in-spread scroll until the target's elements are created.
     */
    public final void navigateToSpreadPage(int articleIndex, int pageIndex, final int pageInSpread,
            boolean animateNavigation) {
        if (!this.pagerReady) {
            animateNavigation = false;
        }

        Spread spread;
        try {
            Page page = this.getAVEDocument().getArticles().get(articleIndex)
                    .getPage(this.getContext(), pageIndex);
            spread = (Spread) page;
        } catch (ClassCastException e) {
            this.navigateToPageWithAnimation(articleIndex, pageIndex, animateNavigation);
            return;
        }

        if (spread == null || spread.getPages() == null || this.pager == null
                || this.pager.getCurrentLayoutPager() == null || this.getCurrentLayoutContainer() == null) {
            this.navigateToPageWithAnimation(articleIndex, pageIndex, animateNavigation);
            return;
        }

        int oldArticleIndex = this.getCurrentArticleIndex();
        int oldPageIndex = this.getCurrentPageIndex();
        int oldPageInSpread = this.getCurrentLayoutContainer().getCurrentPageIndexInSpread();

        int nbPagesInSpread = spread.getPages().size();

        boolean portrait = DeviceUtils.isInPortrait(this.getContext());

        this.animateNavigation = animateNavigation;
        if (!animateNavigation) {
            int index = this.getCurrentArticleIndex();
            if (pageIndex != -1) {
                if (articleIndex != this.getCurrentArticleIndex()) {
                    // Arriving on page 1 of the spread enters from the right; any other page in
                    // spread enters from the left.
                    PageDirection direction = (pageInSpread == 1) ? PageDirection.RIGHT : PageDirection.LEFT;
                    this.navigateToPageWithoutAnimation(articleIndex, pageIndex, direction);
                } else {
                    // If the current article's container or its elements are not ready, the scroll
                    // is parked for onFinishedLECreated; otherwise it scrolls at once.
                    if (articleIndex == this.getCurrentArticleIndex()
                            && (this.pager.getLayoutPager(index).getLayoutContainer() == null || !this.pager
                                    .getLayoutPager(index).getLayoutContainer().layoutElementsLoaded)) {
                        this.pendingNavigation = true;
                        this.pendingListeners.put(new Point(articleIndex, pageInSpread), null);
                    } else {
                        this.scrollToPage(pageInSpread, index, null, false);
                    }
                }
            } else {
                this.navigateToArticle(articleIndex, false);
            }
        } else {
            // Same article but another page moves by page index, and pageInSpread is not used. The
            // same page only scrolls within the spread, with animation.
            if (articleIndex == oldArticleIndex && pageIndex != oldPageIndex) {
                this.navigateToPageIndex(pageIndex);
            } else if (articleIndex == oldArticleIndex && pageIndex == oldPageIndex) {
                this.scrollToPage(pageInSpread, articleIndex, null, true);
            } else if (portrait && Math.abs(articleIndex - oldArticleIndex) < 2
                    && ((pageInSpread == 0 && oldPageInSpread == (nbPagesInSpread - 1))
                    || (pageInSpread == (nbPagesInSpread - 1) && oldPageInSpread == 0))) {
                this.navigateToArticle(articleIndex, true);
            } else if (!portrait && Math.abs(articleIndex - oldArticleIndex) < 2) {
                this.navigateToArticle(articleIndex, true);
            } else {
                // For longer jumps the target scroll is parked before the pager moves, so
                // onFinishedLECreated scrolls to pageInSpread once that article's elements exist.
                if (this.animationEnabled) {
                    this.transitionFrame = new PagerAnimationFrame(this.getContext(), this.getAVEDocument(),
                            oldArticleIndex, oldPageIndex, oldPageInSpread, articleIndex, pageIndex, pageInSpread);

                    this.addView(this.transitionFrame);
                    this.transitionListener = new PageAnimationListener(this.transitionFrame) {

                        @Override
                        public void onAnimationStart(final Animation animation) {
                            super.onAnimationStart(animation);

                            ReaderView.this.pendingNavigation = true;
                            ReaderView.this.pendingListeners.put(new Point(articleIndex, pageInSpread), null);
                            ReaderView.this.pager.goToPage(articleIndex, pageIndex);
                        }
                    };
                    this.transitionFrame.setAnimationListener(this.transitionListener);
                } else {
                    this.pendingNavigation = true;
                    this.pendingListeners.put(new Point(articleIndex, pageInSpread), null);
                    this.runWithFade(new Runnable() {

                        @Override
                        public void run() {
                            ReaderView.this.pager.goToPage(articleIndex, pageIndex);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only scrolls when index is the current article; any other index does nothing.
     */
    private void scrollToPage(int pageInSpread, int index,
            AnimationMultiple.AnimationMultipleListener animationListener, final boolean animateNavigation) {
        int currentArticleIndex = this.getCurrentArticleIndex();

        if (index == currentArticleIndex) {
            LayoutContainer layoutContainer = this.pager.getLayoutPager(index).getLayoutContainer();
            layoutContainer.scrollToPageInSpread(pageInSpread, animationListener, animateNavigation);
        }
    }

    /**
     * If the pager is already on the target, it just reports the page as displayed and fades in.
     * Otherwise touch is blocked and the pager moves under a fade. isAtIndex re-enables touch when
     * the pager arrives, unless guided motion is running.
     */
    final void showPage(final int articleIndex, final int pageIndex) {
        int currentArticleIndex = this.getCurrentArticleIndex();
        int currentPageIndex = this.getCurrentPageIndex();

        if ((currentArticleIndex == articleIndex) && (currentPageIndex == pageIndex)) {
            LayoutContainer layoutContainer = this.pager.getLayoutPager(currentArticleIndex).getLayoutContainer();
            ReaderView.this.globalListener.notifyPageDisplayed(layoutContainer, articleIndex, pageIndex);
            this.showWithFade();
        } else {
            EventWellLayout.getInstance(this.activity).touchEnabled = false;
            this.runWithFade(new Runnable() {

                @Override
                public void run() {
                    ReaderView.this.pager.goToPage(articleIndex, pageIndex);
                }
            });
        }
    }

    /**
     * Landing on page 0 of the current article only notifies. Otherwise guided motion stops and
     * touch is blocked. Without animation the pager moves under a fade. Adjacent articles slide,
     * for example 4 to 5, while longer jumps such as 4 to 7 use a transition frame or a fade.
     */
    private void navigateToArticle(final int articleIndex, boolean animate) {
        int oldArticleIndex = this.getCurrentArticleIndex();
        int oldPageIndex = this.getCurrentPageIndex();

        if ((oldArticleIndex == articleIndex) && (oldPageIndex == 0)) {
            LayoutContainer layoutContainer = this.pager.getLayoutPager(oldArticleIndex).getLayoutContainer();
            ReaderView.this.globalListener.notifyPageDisplayed(layoutContainer, articleIndex, 0);
            this.showWithFade();
        } else {
            this.readingMotionNavigator.stop();
            EventWellLayout.getInstance(this.activity).touchEnabled = false;
            if (!animate) {
                this.runWithFade(new Runnable() {

                    @Override
                    public void run() {
                        ReaderView.this.pager.goToArticle(articleIndex, false);
                    }
                });
            } else if (Math.abs(oldArticleIndex - articleIndex) < 2) {
                this.pager.goToArticle(articleIndex, true);
            } else {
                if (this.animationEnabled) {
                    this.transitionFrame = new PagerAnimationFrame(this.getContext(), this.getAVEDocument(),
                            oldArticleIndex, oldPageIndex, this.getCurrentLayoutContainer()
                                    .getCurrentPageIndexInSpread(),
                            articleIndex, 0, -1);

                    this.addView(this.transitionFrame);
                    this.transitionListener = new PageAnimationListener(this.transitionFrame) {

                        @Override
                        public void onAnimationStart(final Animation animation) {
                            super.onAnimationStart(animation);
                            ReaderView.this.pager.goToArticle(articleIndex, false);
                        }
                    };
                    this.transitionFrame.setAnimationListener(this.transitionListener);
                } else {
                    this.runWithFade(new Runnable() {

                        @Override
                        public void run() {
                            ReaderView.this.pager.goToArticle(articleIndex, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Works inside the current article only, and -1 is ignored. A neighbouring page (distance
     * below 2) slides; farther pages use a transition frame or a fade.
     */
    private void navigateToPageIndex(final int pageIndex) {
        if (pageIndex == -1) {
            return;
        }

        final int indexArticle = this.getCurrentArticleIndex();
        int indexPage = this.getCurrentPageIndex();

        if (Math.abs(indexPage - pageIndex) < 2) {
            this.pager.goToPageIndex(pageIndex, true);
        } else {
            if (this.animationEnabled) {
                this.transitionFrame = new PagerAnimationFrame(this.getContext(), this.getAVEDocument(), indexArticle,
                        indexPage, this.getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle,
                        pageIndex, -1);

                this.addView(this.transitionFrame);
                this.transitionListener = new PageAnimationListener(this.transitionFrame) {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                        super.onAnimationStart(animation);
                        ReaderView.this.pager.goToPageIndex(pageIndex, false);
                    }
                };
                this.transitionFrame.setAnimationListener(this.transitionListener);
            } else {
                this.runWithFade(new Runnable() {

                    @Override
                    public void run() {

                        ReaderView.this.pager.goToPageIndex(pageIndex, false);
                    }
                });
            }
        }
    }

    /**
     * Same as showPage except that the pager receives the direction the new page enters from.
     */
    private void navigateToPageWithoutAnimation(final int articleIndex, final int pageIndex,
            final PageDirection direction) {
        final int indexArticle = this.getCurrentArticleIndex();
        int indexPage = this.getCurrentPageIndex();

        if ((indexArticle == articleIndex) && (indexPage == pageIndex)) {
            LayoutContainer layoutContainer = this.pager.getLayoutPager(indexArticle).getLayoutContainer();
            ReaderView.this.globalListener.notifyPageDisplayed(layoutContainer, articleIndex, pageIndex);
            this.showWithFade();
        } else {
            EventWellLayout.getInstance(this.activity).touchEnabled = false;
            this.runWithFade(new Runnable() {

                @Override
                public void run() {
                    ReaderView.this.pager.goToPage(articleIndex, pageIndex, direction);
                }
            });
        }
    }

    /**
     * Does nothing without fade transitions. It cancels the 3 s fallback and fades in only when
     * hidden, so repeated calls are harmless.
     */
    private void showWithFade() {
        if (this.document.hasFadeTransitionEnable()) {
            this.handler.removeCallbacks(this.showWithFadeRunnable);
            if (this.getVisibility() == View.INVISIBLE) {
                this.setVisibility(View.VISIBLE);
                this.startAnimation(this.fadeInAnimation);
            }
        }
    }

    /**
     * Posted by runWithFade as a fallback so a hidden reader reappears after 3 s even if no page
     * load arrives.
     */
    private final Runnable showWithFadeRunnable = new Runnable() {

        @Override
        public void run() {
            ReaderView.this.showWithFade();
        }
    };

    /**
     * Without fade transitions, or when already hidden, the action runs at once. Otherwise the
     * pager fades out, the whole view is hidden at the end, and only then does the action run. The
     * shared fade-out animation holds one listener, set anew on each call.
     */
    private void runWithFade(final Runnable action) {
        if (!this.document.hasFadeTransitionEnable()) {
            action.run();
        } else {
            if (this.getVisibility() == View.VISIBLE) {
                this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ReaderView.this.setVisibility(View.INVISIBLE);
                        action.run();
                    }
                });
                this.pager.startAnimation(this.fadeOutAnimation);
                this.handler.postDelayed(this.showWithFadeRunnable, 3000);
            } else {
                action.run();
            }
        }
    }

    /**
     * Requires the pager to have a current layout pager; otherwise this throws.
     */
    public LayoutContainer getCurrentLayoutContainer() {
        final LayoutPager layoutPager = this.pager.getCurrentLayoutPager();
        return layoutPager.getLayoutContainer();
    }

    /**
     * Shared by the three reference methods; each call clears it before building, so results never
     * carry over.
     */
    private StringBuilder pageReferenceBuilder = new StringBuilder();

    /**
     * Yields the article and page indexes each followed by a slash, for example article 3 page 2
     * gives "3/2/".
     */
    public String getPageReference() {
        this.pageReferenceBuilder.setLength(0);

        int articleIndex = this.getCurrentArticleIndex();
        this.pageReferenceBuilder.append(articleIndex).append("/");

        int pageIndex = this.getCurrentPageIndex();
        this.pageReferenceBuilder.append(pageIndex);

        int spreadPageIndex = this.getCurrentLayoutContainer().getCurrentPageIndexInSpread();
        this.pageReferenceBuilder.append("/");

        return this.pageReferenceBuilder.toString();
    }

    /**
     * Example: article 3, page 2, index 1 gives "3/2/1".
     */
    public final String getPageReference(final int indexPageInSpread) {
        this.pageReferenceBuilder.setLength(0);
        this.pageReferenceBuilder.append(this.getCurrentArticleIndex());
        this.pageReferenceBuilder.append("/");
        this.pageReferenceBuilder.append(this.getCurrentPageIndex());
        this.pageReferenceBuilder.append("/");
        this.pageReferenceBuilder.append(indexPageInSpread);
        return this.pageReferenceBuilder.toString();
    }

    /**
     * Includes the current index in the spread, so notifyPageChanged also notices moves within a
     * spread.
     */
    public String getCurrentPageReference() {
        this.pageReferenceBuilder.setLength(0);
        this.pageReferenceBuilder.append(this.getCurrentArticleIndex());
        this.pageReferenceBuilder.append("/");
        this.pageReferenceBuilder.append(this.getCurrentPageIndex());
        this.pageReferenceBuilder.append("/");
        this.pageReferenceBuilder.append(this.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        return this.pageReferenceBuilder.toString();
    }

    @Override
    public int getCurrentArticleIndex() {
        return this.pager.getCurrentPage();
    }

    @Override
    public int getCurrentPageIndex() {
        // Reports page 0 while the current article's page pager doesn't exist yet.
        int indexPage = 0;

        LayoutPager pagerPage = this.pager.getLayoutPager(this.getCurrentArticleIndex());
        Pager pagerArticle = null;
        if (pagerPage != null) {
            pagerArticle = pagerPage.getPager();
        }
        if (pagerArticle != null) {
            indexPage = pagerArticle.getCurrentPage();
        }

        return indexPage;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public Pager getPagerArticles() {
        return this.pager;
    }

    public void setPreviewsResolution(Point previewsResolution) {
        // The previews resolution is only applied in strict mode.
        if (ReaderConfig.strictMode)
            this.getAVEDocument().getReaderSettings().setPreviewsResolution(previewsResolution);
    }

    /**
     * Frees pager resources and clears the static element values and the storage and session
     * singletons; resume sets storage and session up again.
     */
    public final void release() {
        this.pager.release();
        LayoutElementValues.instance = null;

        StorageManager.releaseInstance();
        ReaderSession.release();
    }

    /**
     * Takes the view off the shared dispatcher it joined when built; called when its activity is
     * destroyed. Not done by release, called on pause: elements still reach the view while another
     * screen (an element in fullscreen) covers the reader.
     */
    public final void destroy() {
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.InteractionListener.class, this);
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.LayoutElementsListener.class, this);
        DispatchListenersManager.getInstance().removeListener(VisibilityListener.class, this);
        DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.LayoutElementListener.class, this);
        DispatchListenersManager.getInstance().removeListener(LESlice.SliceDisplayListener.class, this);
    }

    /**
     * Points storage at the document folder and starts a session before the pager resumes, which
     * presumes they are ready for it.
     */
    public final void resume() {
        StorageManager.getInstance().setDocumentPath(this.getAVEDocument().getDocumentPath());
        ReaderSession.start(this, this.getAVEDocument());
        this.pager.resume();
    }

    /**
     * When a queue is active, it is cleared and the worker at index 0 is woken. notify needs the
     * worker's monitor, hence the synchronized block.
     */
    public static void releaseTileLoader() {
        TileLoader loader = TileLoader.getInstance();

        if (TileLoader.activeQueue != null) {
            TileLoader.activeQueue = null;

            for (int i = 0; i <= 0; i++) {
                synchronized (loader.workers[i]) {
                    loader.workers[i].notify();
                }
            }
        }
    }

    public static void releaseStaticResources() {
    }

    /**
     * The first arrival marks the pager ready, which allows animated navigation from then on.
     * Touch comes back unless guided motion is running. With guided navigation on, the detector
     * listener is added to the new container.
     */
    @Override
    public void isAtIndex(Pager articlePager, int index, GestureHandler info) {
        if (!this.pagerReady) {
            this.pagerReady = true;
        }

        if (!this.readingMotionNavigator.navigating) {
            EventWellLayout.getInstance(this.activity).touchEnabled = true;
        }

        if (this.document.getReaderSettings().isGuidedNavigationActivated()) {
            MotionDispatcher readingMotionDetector = this.getCurrentLayoutContainer().getReadingMotionDetector();
            MotionListener listener = this.motionDetectorListener;
            readingMotionDetector.listeners.add(listener);
        }

        super.isAtIndex(articlePager, index, info);

        Page pageModel = this.getCurrentLayoutContainer().getPageModel();
        // On a spread with a PDF background, a request for this spread becomes the current one.
        // Pending requests are the sorted requests from it onward (tailSet), or null when there
        // are none, so rendering resumes from the spread being read.
        if (pageModel instanceof Spread) {
            // queue the rendering of the spread's PDF background first
            RenderingService renderingService = RenderingService.getInstance();
            if (pageModel.getBackgroundElements().size() > 0) {
                LayoutElementDescription description = (LayoutElementDescription) pageModel.getBackgroundElements()
                        .get(0);
                if (description instanceof LEBackgroundPDFDescription) {
                    renderingService.currentRequest = renderingService.new RenderRequest(null, pageModel,
                            (LEBackgroundPDFDescription) description, 0, 0, 0);
                    renderingService.pendingRequests = new TreeSet(renderingService.requests
                            .tailSet(renderingService.currentRequest));
                    if (renderingService.pendingRequests.size() == 0) {
                        renderingService.pendingRequests = null;
                    }
                }
            }
        }
    }

    /**
     * True for exactly four key codes and false for all others.
     */
    public static boolean isControlKey(int keyCode) {
        return keyCode == 5113 || keyCode == 4900 || keyCode == 6000 || keyCode == 1;
    }

    // listeners

    @Override
    public void onFinishedLECreated(LayoutContainer layoutContainer,
            List<LayoutElement<? extends LayoutElementDescription>> listLE) {

        // Every created element has its actions bound to the engine before any deferred navigation
        // runs.
        for (LayoutElement<? extends LayoutElementDescription> layoutElement : listLE) {
            ReaderUtils.bindActions(layoutElement, this.aveActionController);
        }

        // First checks whether any parked scroll belongs to the created article, and only then
        // takes the entry for the current article. When several match, the last one iterated wins.
        // The flag is cleared whenever the created article had an entry, even if none matched the
        // current article.
        if (this.pendingNavigation) {
            boolean hasPending = false;
            int indexArticle = layoutContainer.getPageModel().getArticleIndex();
            Iterator<Point> pointIts = this.pendingListeners.keySet().iterator();
            while (pointIts.hasNext() && !hasPending) {
                Point point = pointIts.next();
                hasPending = indexArticle == point.x;
            }

            if (hasPending) {
                Point pending = null;
                AnimationMultiple.AnimationMultipleListener animationListener = null;
                int indexArticleCurrent = this.getCurrentArticleIndex();
                Iterator<Map.Entry<Point, AnimationMultiple.AnimationMultipleListener>> entryIts = this.pendingListeners
                        .entrySet().iterator();
                while (entryIts.hasNext()) {
                    Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> entry = entryIts.next();
                    Point point = entry.getKey();
                    if (indexArticleCurrent == point.x) {
                        pending = point;
                        animationListener = entry.getValue();
                    }
                }

                if (pending != null) {
                    this.pendingListeners.remove(pending);
                    this.scrollToPage(pending.y, pending.x, animationListener, this.animateNavigation);
                }

                this.pendingNavigation = false;
            }
        }
    }

    @Override
    public void onFinishedLELoading(LayoutContainer layoutContainer,
            List<LayoutElement<? extends LayoutElementDescription>> listLE) {

        // Each loaded element receives the global media and sub-layout listeners through the two
        // visitors.
        for (LayoutElement<? extends LayoutElementDescription> layoutElement : listLE) {
            layoutElement.accept(this.mediaVisitor);
            layoutElement.accept(this.subLayoutVisitor);
        }

        boolean swipe = this.pager.getSwitchPageEventType() == AVEDocument.NavigationModeType.SWIPE;
        // System UI is refreshed here only outside swipe mode and while no guided motion is
        // running.
        if (!swipe && !this.readingMotionNavigator.navigating) {
            this.refreshSystemUi();
        }
        // Markers and page callbacks run only when the loaded container is the current page.
        // During a transition the callbacks wait for PageAnimationListener, which runs them at the
        // end.
        if ((layoutContainer.getPageModel().getArticleIndex() == this.getCurrentArticleIndex())
                && (layoutContainer.getPageModel().getIndexInArticle() == this.getCurrentPageIndex())) {
            if (this.pendingAnchorNavigation) {
                this.pendingAnchorNavigation = false;
            }

            this.processPendingMarker();
            if (this.transitionListener != null) {
                if (!this.transitionListener.ended) {
                    this.transitionListener.pendingRefresh = true;
                } else {
                    this.applyPageCallbacks(layoutContainer);
                    this.transitionListener = null;
                }
            } else {
                this.applyPageCallbacks(layoutContainer);
            }
        }
        // When the visible page of the spread misses the scene, or in landscape without scene
        // animation, it scrolls without animation to page (last - current) and frames the scene
        // after the scroll. Example in a two-page spread: on page 0 it scrolls to 1 - 0 = 1, on
        // page 1 to 0. Otherwise, or on a non-spread page, it frames the scene at once.
        if (this.pendingSceneNavigation
                || this.pendingScenes.containsKey(layoutContainer.getPageModel().getArticleIndex())) {
            int indexArticle = layoutContainer.getPageModel().getArticleIndex();
            if (this.pendingScenes.containsKey(indexArticle)) {
                String sceneId = this.pendingScenes.get(indexArticle);
                Page pageModel = this.getCurrentLayoutContainer().getPageModel();

                if (pageModel instanceof Spread) {
                    Spread spread = (Spread) pageModel;
                    int indexPageInSpread = this.getCurrentLayoutContainer().getCurrentPageIndexInSpread();

                    Constants.Rect rect = this.getCurrentLayoutContainer().getPageRect(indexPageInSpread);

                    boolean contains = rect.isIntersect(this.getAVEDocument().getSceneRect().get(sceneId));
                    if (!contains
                            || (!this.animateScene && this.getResources()
                                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {

                        this.pendingArticleIndex = indexArticle;
                        int pageIndex = spread.getPages().size() - 1;

                        this.getCurrentLayoutContainer().scrollToPageInSpread((pageIndex - indexPageInSpread),
                                this.animationListener, false);
                    } else {
                        this.getReadingMotionNavigator().goToRect(
                                this.getAVEDocument().getSceneRect().get(sceneId));
                        this.pendingScenes.remove(indexArticle);
                    }
                } else {
                    this.getReadingMotionNavigator().goToRect(
                            this.getAVEDocument().getSceneRect().get(sceneId));
                    this.pendingScenes.remove(indexArticle);
                }
            }

            // Cleared whether or not a scene was waiting for this article.
            this.pendingSceneNavigation = false;
        }

        this.showWithFade();
    }

    /**
     * Listener for the spread scroll started in onFinishedLELoading. When the scroll ends it
     * detaches itself and waits 350 ms, then frames the scene parked for pendingArticleIndex and
     * drops that entry.
     */
    AnimationMultiple.AnimationMultipleListener animationListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStopped(Object sender) {
        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {

            ((AnimationsManager) sender).setAnimationListener(null);

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    String sceneId = ReaderView.this.pendingScenes.get(ReaderView.this.pendingArticleIndex);
                    ReaderView.this
                            .getReadingMotionNavigator()
                            .goToRect(ReaderView.this.getAVEDocument().getSceneRect()
                                    .get(sceneId));
                    ReaderView.this.pendingScenes.remove(ReaderView.this.pendingArticleIndex);
                }
            };
            ReaderView.this.handler.postDelayed(runnable, 350);
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] value) {
        }
    };

    /**
     * The page is clamped to at least 0. Listeners for the current article and page run once and
     * are removed; since addPageLoadedListener always keys page 0, they fire only on an article's
     * first page. Global listeners under (-1, -1) run on every call and stay.
     */
    private void applyPageCallbacks(LayoutContainer layoutContainer) {
        if (this.pendingPageCallbacks == null || this.pendingPageCallbacks.size() <= 0) {
            return;
        }

        int currentArticleIndex = this.getCurrentArticleIndex();
        int currentPageIndex = this.getCurrentPageIndex();

        if (currentPageIndex < 0)
            currentPageIndex = 0;

        Point pointCurrentPage = new Point(currentArticleIndex, currentPageIndex);
        List<PageLoadedListener> pageCallbackList = this.pendingPageCallbacks.get(pointCurrentPage);

        if (pageCallbackList != null) {
            this.pendingPageCallbacks.remove(pointCurrentPage);
        }

        if (pageCallbackList != null) {
            for (PageLoadedListener pageLoadedListener : pageCallbackList) {
                pageLoadedListener.currentPageLoaded(layoutContainer, this.getCurrentArticleIndex());
            }
        }

        List<PageLoadedListener> globalCallbackList = this.pendingPageCallbacks.get(new Point(-1, -1));

        if (globalCallbackList != null) {
            for (PageLoadedListener pageLoadedListener : globalCallbackList) {
                pageLoadedListener.currentPageLoaded(layoutContainer, this.getCurrentArticleIndex());
            }
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] progression) {

    }

    /**
     * Ends an animateToRect move: detaches, restores touch, and if goToContentIndex left the
     * content index unsynced, refreshes the pager layout and updates the index once.
     */
    @Override
    public void onAnimationMultipleEnded(Object sender) {

        ((AnimationsManager) sender).setAnimationListener(null);
        EventWellLayout.getInstance(this.activity).touchEnabled = true;

        if (!this.pager.contentIndexSynced) {
            this.pager.contentIndexSynced = true;
            this.pager.refreshLayout();
            this.pager.updateContentIndex();
        }
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {

    }

    /**
     * Marks the content index unsynced and moves with animation to the article that holds the page
     * whose index equals sceneId.
     */
    public final void goToContentIndex(ContentIndexController contentIndexController, String sceneId) {
        int indexArticle = this.findArticleIndex(sceneId);

        this.pager.setContentIndexController(contentIndexController);
        this.pager.contentIndexSynced = false;
        this.pager.goToArticle(indexArticle, true);
    }

    /**
     * Scans every article's pages in the best layout for this activity. The last matching article
     * wins, and 0 is returned when nothing matches.
     */
    public final int findArticleIndex(String sceneId) {
        int indexArticle = 0;
        int articlePosition = 0;
        LayoutDescription layoutDescription = this.getAVEDocument().getBestLayout(this.activity);
        Iterator<Article> articleIts = this.getAVEDocument().getArticles().iterator();
        while (articleIts.hasNext()) {
            Article article = articleIts.next();
            Iterator<Page> pageIts = article.getLayout(layoutDescription).getPages().iterator();
            while (pageIts.hasNext()) {
                Page page = pageIts.next();
                if (page.getIndex().equals(sceneId)) {
                    indexArticle = articlePosition;
                }
            }
            articlePosition++;
        }
        return indexArticle;
    }

    /**
     * called when an configuration change has occurred.
     * 
     * @param newConfig :The new device configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // Guided motion stops before the base class handles the change. Afterwards the current
        // container is reset and hidden, and any popup is closed; nothing happens before the pager
        // is ready.
        if (this.pagerReady) {
            this.readingMotionNavigator.stop();
        }

        super.onConfigurationChanged(newConfig);

        if (this.pagerReady) {
            this.getCurrentLayoutContainer().resetLayout();
            this.getCurrentLayoutContainer().setVisibility(GONE);

            this.dismissPopup();
        }
    }

    @Override
    public final void onInteractionStarted() {
        // An interaction pins the screen to the sensor variant of its current orientation and
        // closes any popup.
        this.updateOrientation();
        this.dismissPopup();
    }

    /**
     * Unless locked, it requests the sensor variant of the current orientation from the wrapper,
     * which still allows flipping within that orientation. An undefined orientation becomes
     * unspecified.
     */
    public final void updateOrientation() {
        if (!this.orientationLocked) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.activity.setRequestedOrientation(AFMultiOSWrapper
                        .getScreenOrientationLandscapeSensor());
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.activity.setRequestedOrientation(AFMultiOSWrapper
                        .getScreenOrientationPortraitSensor());
            } else {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    public final void onInteractionEnded(int index) {
        this.refreshSystemUi();
    }

    public final void refreshSystemUi() {
        if (!this.orientationLocked) {
            ReaderUtils.applyDisplaySettings(this.activity, this.getAVEDocument());
        }
    }

    public final boolean isAnimating() {
        return this.getCurrentLayoutContainer().getAnimationsManager().isAnimating();
    }

    /**
     * Registers this view as the listener so onAnimationMultipleEnded restores touch when the move
     * finishes.
     */
    public final void animateToRect(Constants.Rect rect, double duration) {
        LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
        layoutContainer.getAnimationsManager().setAnimationListener(this);
        layoutContainer.getAnimationsManager().animateToRect(rect, duration);
    }

    /**
     * the dialog answered by calling this callback
     * 
     * @param confirm : the dialog answered by the user either Cancel or OK
     * @param tag : a custom tag object given when displaying the dialog
     */
    @Override
    public void dialogResponse(boolean confirm, Object tag) {
        // The error dialog closes the activity whatever the answer; a web action opens the page
        // only on confirm.
        if (tag.equals("ActionDialogError")) {
            this.activity.finish();
        } else if (tag instanceof AveActionGoToWeb) {
            if (confirm) {
                AveActionGoToWeb aveActionGoToWeb = (AveActionGoToWeb) tag;
                ReaderUtils.openWebPage(this.activity, aveActionGoToWeb);
            }
        }
    }

    /**
     * the dialog is cancelled by calling this callback
     * 
     * @param tag : a custom tag object given when displaying the dialog
     */
    @Override
    public void dialogCancelled(Object tag) {
        if (tag.equals("ActionDialogError")) {
            this.activity.finish();
        }
    }

    protected final void showPopup(View anchor, AveActionShowPopup actionPopup) {

        // A type 0 popup is not opened over one that is still showing; other types always open a
        // new popup, sized from the current page model.
        if ((actionPopup.getPopupType() != 0) || (this.popup == null) || !this.popup.isShowing()) {

            this.popup = ReaderUtils.showPopup(this.activity, anchor, actionPopup, this.getAVEDocument(),
                    this.aveActionController, this.getCurrentLayoutContainer().getPageModel().getSize());
        }
    }

    private void dismissPopup() {
        if ((this.popup != null) && this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    protected final void notifyPageSelected(final int articleIndex, final int pageIndex, final boolean isManual,
            final int transition) {
        // After the base class, the page is also reported to the global listener with the current
        // container.
        super.notifyPageSelected(articleIndex, pageIndex, isManual, transition);

        LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
        this.globalListener.notifyPageDisplayed(layoutContainer, articleIndex, pageIndex);
    }

    public EventWellLayout getEventWellLayout() {
        return this.eventWellLayout;
    }

    /**
     * Unknown anchor names are ignored. A sub-layout marker anchor parks a marker action for its
     * article and page, with a negative page stored as 0. If that page is already current, the
     * marker runs at once. Otherwise the reader navigates with animation, and the anchor flag is
     * set only when the target article's elements are already loaded.
     */
    public final void goToAnchor(String name) {
        Anchor anchor = this.getAVEDocument().getAnchor(name);

        if (anchor != null) {
            int indexArticle = anchor.getArticleIndex();
            int indexPage = anchor.getPageIndexInArticle();

            AveActionGoToMarker actionMarker = null;
            if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                actionMarker = new AveActionGoToMarker();
                actionMarker.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                actionMarker.setContentId(anchor.getLayoutElementID());
                actionMarker.setMarkerId(anchor.getName());
            }

            if (actionMarker != null) {
                int markerPage = indexPage < 0 ? 0 : indexPage;

                this.pendingMarkers.put(new Point(indexArticle, markerPage), actionMarker);
            }

            int currentArticleIndex = this.getCurrentArticleIndex();
            int currentPageIndex = this.getCurrentPageIndex();

            if ((indexArticle == currentArticleIndex) && (indexPage == currentPageIndex)) {
                this.processPendingMarker();
            } else if (this.pager.getLayoutPager(indexArticle) != null
                    && this.pager.getLayoutPager(indexArticle).getLayoutContainer().layoutElementsLoaded) {
                this.navigateToPageWithAnimation(indexArticle, indexPage, true);
                this.pendingAnchorNavigation = true;
            } else {
                this.navigateToPageWithAnimation(indexArticle, indexPage, true);
            }
        }
    }

    /**
     * Takes the marker parked for the current article and page, with the page clamped to 0. When
     * several match, the last one iterated wins. If performGoToMarker returns false, it falls back
     * to the scene holding the anchor's element, without animation.
     */
    private void processPendingMarker() {
        Point pending = null;
        AveActionGoToMarker actionGoToMarker = null;
        int indexArticle = this.getCurrentArticleIndex();

        int indexPage = this.getCurrentPageIndex();
        if (indexPage < 0) {
            indexPage = 0;
        }

        Iterator<Map.Entry<Point, AveActionGoToMarker>> entryIts = this.pendingMarkers.entrySet().iterator();

        while (entryIts.hasNext()) {
            Map.Entry<Point, AveActionGoToMarker> entry = entryIts.next();
            Point point = entry.getKey();

            if ((indexArticle == point.x) && (indexPage == point.y)) {
                pending = point;
                actionGoToMarker = entry.getValue();
            }
        }

        if ((pending != null) && (actionGoToMarker != null)) {
            this.pendingMarkers.remove(pending);

            if (!ReaderUtils.performGoToMarker(this.aveActionController, this,
                    this.getAVEDocument(), actionGoToMarker)) {
                {
                    String markerId = actionGoToMarker.getMarkerId();
                    Anchor anchor = this.getAVEDocument().getAnchors().get(markerId);
                    this.navigateToScene(
                            this.getAVEDocument().getSceneIdOfLayoutElement(anchor.getLayoutElementID()),
                            false, false);
                }
            }
        }
    }

    /**
     * articleId is matched against page indexes by findArticleIndex. The listener is keyed to page
     * 0 of that article and runs once when that page has loaded.
     */
    public final void addPageLoadedListener(String articleId, PageLoadedListener listener) {
        int indexPage = 0;
        int indexArticle = this.findArticleIndex(articleId);

        Point pointCurrentPage = new Point(indexArticle, indexPage);
        List<PageLoadedListener> pageLoadedListeners = this.pendingPageCallbacks.get(pointCurrentPage);

        if (pageLoadedListeners != null) {
            pageLoadedListeners.add(listener);
        } else {
            pageLoadedListeners = new ArrayList<PageLoadedListener>();

            pageLoadedListeners.add(listener);

            this.pendingPageCallbacks.put(pointCurrentPage, pageLoadedListeners);
        }
    }

    /**
     * Global listeners under (-1, -1) run on every load of the current page until they are
     * removed.
     */
    public final void addGlobalPageListener(PageLoadedListener listener) {
        Point pointCurrentPage = new Point(-1, -1);
        List<PageLoadedListener> pageLoadedListeners = this.pendingPageCallbacks.get(pointCurrentPage);

        if (pageLoadedListeners != null) {
            pageLoadedListeners.add(listener);
        } else {
            pageLoadedListeners = new ArrayList<PageLoadedListener>();

            pageLoadedListeners.add(listener);

            this.pendingPageCallbacks.put(pointCurrentPage, pageLoadedListeners);
        }
    }

    /**
     * Ignored when no global list exists yet.
     */
    public final void removeGlobalPageListener(PageLoadedListener listener) {
        Point pointCurrentPage = new Point(-1, -1);
        List<PageLoadedListener> pageLoadedListeners = this.pendingPageCallbacks.get(pointCurrentPage);

        if (pageLoadedListeners != null) {
            pageLoadedListeners.remove(listener);
        }
    }

    public interface PageLoadedListener {
        void currentPageLoaded(LayoutContainer layoutContainer, int indexArticle);
    }

    /**
     * The factory is static on LayoutPagerPage, so it applies to every reader page built
     * afterwards.
     */
    public static void setProgressBarFactory(OverlayFactory factory) {
        LayoutPagerPage.setOverlayFactory(factory);
    }

    /**
     * Static, so it must be set before a view is constructed; the constructor passes it to that
     * document's settings.
     */
    private static WebServerControllerListener webServerControllerListener;

    /**
     * The app's listener of what the reader's local web servers receive (a quiz's statements), handed to each
     * document the reader opens.
     */
    public static void setWebServerControllerListener(WebServerControllerListener listener) {
        webServerControllerListener = listener;
    }

    /**
     * The section list, when present, may first remap the location. Each known location type
     * navigates and returns [article, page, total pages]. The result is null for an unknown type
     * or when the target can't be found.
     */
    public final int[] resolveLocation(ReaderLocation readerLocation, boolean animate) {

        int[] articleInfos = null;

        if (this.getAVEDocument().getSectionList() != null) {
            readerLocation = this.getAVEDocument().getSectionList().mapGoToLocation(readerLocation);
        }

        if (readerLocation instanceof AnchorLocation) {
            articleInfos = this.resolveAnchorLocation((AnchorLocation) readerLocation);
        } else if (readerLocation instanceof PagePositionLocation) {
            articleInfos = this.resolvePagePositionLocation((PagePositionLocation) readerLocation, animate);
        } else if (readerLocation instanceof SceneLocation) {
            articleInfos = this.resolveSceneLocation((SceneLocation) readerLocation, animate);
        } else if (readerLocation instanceof ElementLocation) {
            articleInfos = this.resolveElementLocation((ElementLocation) readerLocation, animate);
        }
        return articleInfos;
    }

    /**
     * Navigation runs through goToAnchor; the array holds the anchor's article and page and the
     * article's page count.
     */
    private int[] resolveAnchorLocation(AnchorLocation anchorLocation) {
        int[] articleInfos = null;

        AVEDocument document = this.getAVEDocument();
        Anchor anchor = document.getAnchor(anchorLocation.getAnchorName());
        if (anchor != null) {
            this.goToAnchor(anchorLocation.getAnchorName());

            int indexArticle = anchor.getArticleIndex();
            int indexPage = anchor.getPageIndexInArticle();

            Article article = document.getArticle(indexArticle);
            int nbPages = article.getNbrTotalPages();

            articleInfos = new int[3];
            articleInfos[0] = indexArticle;
            articleInfos[1] = indexPage;
            articleInfos[2] = nbPages;
        }

        return articleInfos;
    }

    /**
     * A section index at or beyond the article count falls back to 0. The spread number goes in as
     * the page index and numPage as the page in spread, and numPage is returned in slot 1.
     */
    private int[] resolvePagePositionLocation(PagePositionLocation pagePositionLocation, boolean animate) {
        int[] articleInfos = null;

        final AVEDocument document = this.getAVEDocument();
        int numSection = pagePositionLocation.getNumSection();
        int numPage = pagePositionLocation.getNumPage();
        int nbSections = this.getAVEDocument().getArticles().size();
        if (numSection >= nbSections) {
            numSection = 0;
        }

        Article article = document.getArticle(numSection);
        int nbPages = article.getNbrTotalPages();

        this.navigateToSpreadPage(numSection, pagePositionLocation.getNumSpread(), numPage, animate);

        articleInfos = new int[3];
        articleInfos[0] = numSection;
        articleInfos[1] = numPage;
        articleInfos[2] = nbPages;

        return articleInfos;
    }

    /**
     * Unknown scene ids return null without navigating; otherwise the same flag animates both the
     * page move and the scene framing.
     */
    private int[] resolveSceneLocation(SceneLocation sceneLocation, boolean animate) {
        int[] articleInfos = null;

        Spread scene = this.getAVEDocument().getScenes()
                .get(sceneLocation.getSceneId());

        if (scene != null) {

            this.navigateToScene(sceneLocation.getSceneId(), animate, animate);

            AVEDocument document = this.getAVEDocument();

            int indexArticle = scene.getArticleIndex();
            int indexPage = scene.getIndexInArticle();

            Article article = document.getArticle(indexArticle);
            int nbPages = article.getNbrTotalPages();

            articleInfos = new int[3];
            articleInfos[0] = indexArticle;
            articleInfos[1] = indexPage;
            articleInfos[2] = nbPages;
        }

        return articleInfos;
    }

    /**
     * A scene holding the element is preferred. Failing that, the element's recorded page position
     * is used, and slot 2 is then 0 instead of the page count.
     */
    private int[] resolveElementLocation(ElementLocation elementLocation, boolean animate) {
        int[] articleInfos = null;

        String elementID = elementLocation.getElementID();

        String sceneId = this.getAVEDocument().getSceneIdOfLayoutElement(elementLocation.getElementID());

        Spread scene = this.getAVEDocument().getScenes()
                .get(sceneId);

        Point layoutElementPosition = this.getAVEDocument().getLayoutElementByPage()
                .get(elementLocation.getElementID());
        if (scene != null) {

            this.navigateToScene(sceneId, animate, animate);

            AVEDocument document = this.getAVEDocument();

            int indexArticle = scene.getArticleIndex();
            int indexPage = scene.getIndexInArticle();

            Article article = document.getArticle(indexArticle);
            int nbPages = article.getNbrTotalPages();

            articleInfos = new int[3];
            articleInfos[0] = indexArticle;
            articleInfos[1] = indexPage;
            articleInfos[2] = nbPages;

        } else if (layoutElementPosition != null) {

            Point point = this.getAVEDocument().getLayoutElementByPage()
                    .get(elementID);

            if (point != null) {
                this.navigateToPageWithAnimation(point.x, point.y, true);
            } else {
                String sceneIdofElement = this.getAVEDocument().getSceneIdOfLayoutElement(elementID);

                this.navigateToScene(sceneIdofElement, false, animate);
            }

            articleInfos = new int[3];
            articleInfos[0] = layoutElementPosition.x;
            articleInfos[1] = layoutElementPosition.y;
            articleInfos[2] = 0;
        }

        return articleInfos;
    }

    /**
     * Locks the screen to the fixed current orientation and sets the lock flag so interactions
     * don't unpin it.
     */
    @Override
    public final void onShow() {
        this.orientationLocked = true;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public final void onHide() {
        this.refreshSystemUi();
        this.orientationLocked = false;
    }

    /**
     * Copies each non-null global media listener into the media element's own listener list.
     */
    private final MediaVisitor mediaVisitor = new MediaVisitor() {

        @Override
        public final void visit(final LayoutElementMedia<?> media) {

            for (LayoutElementMedia.MediaListener mediaListener : ReaderView.this.globalListener.mediaListeners) {
                if (mediaListener != null) {
                    media.listenerList.add(LayoutElementMedia.MediaListener.class, mediaListener);
                }
            }
        }
    };

    /**
     * Copies each non-null global sub-layout listener into the sub-layout's listener list.
     */
    private final SubLayoutVisitor subLayoutVisitor = new SubLayoutVisitor() {

        @Override
        public final void visit(final LESubLayout subLayout) {

            for (LESubLayout.SubLayoutListener subLayoutListener : ReaderView.this.globalListener.subLayoutListeners) {
                if (subLayoutListener != null) {
                    subLayout.listeners.add(LESubLayout.SubLayoutListener.class, subLayoutListener);
                }
            }
        }
    };

    /**
     * Tracks one transition frame. onFinishedLELoading sets pendingRefresh when the page loads
     * before the animation ends. The end handling is posted to the handler: it removes the frame,
     * clears the current-transition field if it still points here, runs deferred callbacks, and
     * restores touch.
     */
    class PageAnimationListener implements Animation.AnimationListener {
        public boolean ended = false;
        public boolean pendingRefresh = false;
        public PagerAnimationFrame frame;

        public PageAnimationListener(PagerAnimationFrame frame) {
            this.frame = frame;
        }

        public void onAnimationStart(Animation animation) {
            EventWellLayout.getInstance(ReaderView.this.activity).touchEnabled = false;
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            ReaderView.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    PageAnimationListener.this.ended = true;
                    ReaderView.this.removeView(PageAnimationListener.this.frame);

                    if (ReaderView.this.transitionListener == PageAnimationListener.this) {
                        ReaderView.this.transitionListener = null;
                    }

                    if (PageAnimationListener.this.pendingRefresh) {
                        ReaderView.this.applyPageCallbacks(ReaderView.this.getCurrentLayoutContainer());
                    }

                    EventWellLayout.getInstance(ReaderView.this.activity).touchEnabled = true;
                }
            });
        }
    }

    /**
     * Without a ViewGroup parent it returns at once and runWhenFinished never runs. Otherwise an
     * image overlay at startBounds scales and moves linearly to endBounds, and touch stays blocked
     * until the clean-up after the given delay.
     */
    public final void animateBitmapTransition(final Bitmap bmp, final Rect startBounds, final Rect endBounds,
            final int animationDuration, final int delay, final Runnable runWhenFinished) {

        if (!(this.getParent() instanceof ViewGroup)) {
            return;
        }

        this.updateOrientation();
        this.updateOrientation();

        // The scale pivots at the image's top-left, so moving by the corner offsets lands it
        // exactly. Example: start (100,200)-(300,400) to end (0,0)-(1080,1080) gives scale 5.4 and
        // a shift of (-100,-200).
        float endX = endBounds.left - startBounds.left;
        float endY = endBounds.top - startBounds.top;
        float scaleX = (float) endBounds.width() / startBounds.width();
        float scaleY = (float) endBounds.height() / startBounds.height();

        final ImageView expandedImage = new ImageView(this.getContext());
        expandedImage.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(startBounds.width(), startBounds.height());
        expandedImage.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) expandedImage.getLayoutParams();
        lp.setMargins(startBounds.left, startBounds.top, 0, 0);

        expandedImage.setImageBitmap(bmp);

        expandedImage.bringToFront();
        this.addView(expandedImage);

        // Run the scale and translation animations in parallel.

        final ScaleAnimation scaleAnim = new ScaleAnimation(1f, scaleX, 1f, scaleY);
        scaleAnim.setDuration(animationDuration);
        scaleAnim.setInterpolator(new LinearInterpolator());

        final TranslateAnimation translateAnim = new TranslateAnimation(0, endX, 0, endY);
        translateAnim.setDuration(animationDuration);
        translateAnim.setInterpolator(new LinearInterpolator());

        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnim);
        set.addAnimation(translateAnim);
        // Fill-after keeps the final frame visible until the delayed removal, so the image does
        // not jump back before it is taken away.
        set.setFillAfter(true);
        set.setFillEnabled(true);

        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == set) {
                    runWhenFinished.run();
                    ReaderView.this.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            expandedImage.clearAnimation();
                            ReaderView.this.removeView(expandedImage);

                            EventWellLayout.getInstance(ReaderView.this.getContext()).touchEnabled = true;
                            ReaderView.this.orientationLocked = false;
                            ReaderView.this.refreshSystemUi();
                            ReaderView.this.orientationLocked = false;
                            ReaderView.this.refreshSystemUi();
                        }
                    }, delay);
                }
            }
        });

        expandedImage.startAnimation(set);

        EventWellLayout.getInstance(this.getContext()).touchEnabled = false;
    }

    /**
     * Snapshots the element into a pooled bitmap. If that fails, including on OutOfMemoryError,
     * neither the animation nor the activity starts. Otherwise the element is hidden, and its
     * snapshot grows to the screen centre before the activity launches. A one-shot finish listener
     * restores state and animates back.
     */
    private void launchFullscreenElement(final LayoutElement<?> element, final Intent intent, final int flags,
            final int animationDuration) {

        if (!(this.getParent() instanceof ViewGroup)) {
            return;
        }

        Bitmap bmp = null;

        try {
            bmp = element.getSelfBitmap(
                    com.github.jiboo.dwiinaar.bitmapmanager.BitmapPool.getInstance()
                            .obtainBitmap(element.getWidth(), element.getHeight(), Bitmap.Config.ARGB_8888),
                    flags);
        } catch (OutOfMemoryError e) {
        }

        if (bmp != null) {

            // Uses the smaller of the width and height ratios so the grown snapshot fits the
            // screen. Example: a 540x300 element on 1080x1920 gives 2.0 against 6.4, so 2.0 and a
            // 1080x600 rectangle centred in this view.
            float scale = (float) this.getContext().getResources().getDisplayMetrics().widthPixels
                    / (float) element.getWidth();
            float yScale = (float) this.getContext().getResources().getDisplayMetrics().heightPixels
                    / (float) element.getHeight();
            if (!(scale < yScale)) {
                scale = yScale;
            }

            final int[] screenLocation = new int[2];
            element.getLocationOnScreen(screenLocation);
            element.setVisibility(View.GONE);
            final Rect startBounds = new Rect(screenLocation[0], screenLocation[1], screenLocation[0]
                    + element.getWidth(), screenLocation[1] + element.getHeight());
            final Rect parentBounds = new Rect(0, 0, ReaderView.this.getWidth(), ReaderView.this.getHeight());
            final Rect endBounds = new Rect();
            final int endWidth = (int) Math.floor(element.getWidth() * scale);
            Gravity.apply(Gravity.CENTER, endWidth, (int) Math.floor(element.getHeight() * scale), parentBounds, endBounds);

            this.animateBitmapTransition(bmp, startBounds, endBounds, animationDuration, 750, new Runnable() {

                @Override
                public void run() {
                    ReaderView.this.getContext().startActivity(intent);
                }
            });

            final Bitmap finalBmp = bmp;

            DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FinishListener.class,
                    new FullscreenLEActivity.FinishListener() {

                @Override
                public void onFinish(LayoutElementState state) {
                    // Applies the state returned by the fullscreen screen, unregisters this
                    // one-shot listener, then animates back to the original bounds and shows the
                    // element again.
                    if (state != null) {
                        element.restoreInstanceState(state);
                    }

                    DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FinishListener.class,
                            this);

                    ReaderView.this.animateBitmapTransition(element.getSelfBitmap(finalBmp, flags), endBounds,
                            startBounds, animationDuration, 0, new Runnable() {

                                @Override
                                public void run() {
                                    element.setVisibility(View.VISIBLE);
                                }
                            });
                }

            });
        }

    }

    private void notifyFullscreenStart() {
        // Tells every registered fullscreen listener through the shared dispatcher before the
        // snapshot and animation start.
        DispatchListenersManager.getInstance().perform(new DispatchEvent(FullscreenListener.class) {

            @Override
            public void dispatch(Object listener) {
                ((FullscreenListener) listener).onLEStartFullscreen();
            }
        });
    }

    @Override
    public final void onFullscreenRequest(LayoutElement<?> element, Intent intent, int flags, int duration) {
        this.notifyFullscreenStart();
        this.launchFullscreenElement(element, intent, flags, duration);
    }

    @Override
    public final void onFullscreenRequest(LayoutElement<?> element) {
        this.notifyFullscreenStart();
        // The element's description travels in the intent with its current state injected, so the
        // fullscreen screen starts where the element was; system transitions are off because the
        // bitmap animation replaces them.
        Intent intent = new Intent(this.getContext(), FullscreenLEActivity.class);
        intent.putExtra("leDescription", element.getLayoutElementDescription());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        element.getLayoutElementDescription().injectState(element.saveInstanceState());

        this.launchFullscreenElement(element, intent, 512, 250);
    }

    /**
     * Expects the element id to be present in the current container. The bitmap moves from rect to
     * the element's screen bounds over 1000 ms; when it arrives onEnd runs and image elements take
     * the bitmap, and the overlay is removed 1000 ms later.
     */
    @Override
    public final void display(final Rect rect, final String elementId, final Bitmap bitmap, final Runnable onEnd) {
        final LayoutElement<?> element = ReaderUtils.findLayoutElement(elementId,
                this.getCurrentLayoutContainer().getLayoutElements());

        int[] screenLocation = new int[2];
        element.getLocationOnScreen(screenLocation);
        final Rect endRect = new Rect(screenLocation[0], screenLocation[1],
                screenLocation[0] + element.getWidth(), screenLocation[1] + element.getHeight());

        this.animateBitmapTransition(bitmap, rect, endRect, 1000, 1000, new Runnable() {

            @Override
            public void run() {
                if (onEnd != null)
                    onEnd.run();

                if (element instanceof LEImage) {
                    ((LEImage) element).setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public final void notifyPageChanged() {
        // Listeners are told only when the full reference, including the index in the spread,
        // differs from the last one reported.
        if (!this.lastPageReference.equals(this.getCurrentPageReference())) {
            this.lastPageReference = this.getCurrentPageReference();

            ReaderGlobalListener.DocumentLoadListener[] documentLoadListeners = this.globalListener.listenerList
                    .getListeners(ReaderGlobalListener.DocumentLoadListener.class);
            for (ReaderGlobalListener.DocumentLoadListener listener : documentLoadListeners) {
                listener.onCurrentPageChanged();
            }
        }
    }

    private String lastPageReference = "";

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any settings change rewrites all five preferences, under the same keys the constructor
        // reads, only while a settings menu exists.
        if (this.isPageMenuEnabled()) {
            final ReaderPreferences prefs = this.preferences;
            ReaderSettings readerSettings = this.document.getReaderSettings();
            prefs.put("ZoomMax", readerSettings.getZoomMax());
            prefs.put("ContentMode", readerSettings.getPageDisplay().getValue());
            prefs.put("SnapActivated", readerSettings.isSnapActivated());
            prefs.put("GuidedNavigationActivated", readerSettings.isGuidedNavigationActivated());
            prefs.put("ShowRMBarAuto", readerSettings.isRMDetectorActivated());
        }
    }

    public void setBottomOffset(int bottomOffset) {
        // Applies only to the current page's container.
        this.getCurrentLayoutContainer().setBottomOffset(bottomOffset);
    }
}
