/*
 * Displays a nested layout region that shows either one page through a single page view or several
 * pages through a swipeable pager fed by an adapter over a shared page list. The lifecycle methods
 * run in order: onPreload picks the starting content index from the description's start location,
 * builds the chosen view hidden and adds optional arrow images; onLoad, onStart, onPause, onUnload
 * and onDestroy then forward to that view. Hidden content fades in when its containers report that
 * they have loaded. Index changes go through changeContentIndex, which is throttled and animated,
 * and the pager reports back through isAtIndex. That callback moves gesture handling, arrow
 * visibility and listener notifications to the new page, while scroll-permit callbacks show or
 * hide the arrows in between.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.navigation.ContentIndexController;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PageDirection;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.SubLayoutVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LESubLayoutState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.widget.pager.PageAdapter;
import com.ralvavan.dp.reader.widget.pager.gesture.PagerGestureDelegate;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.animation.FadeAnimator;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for its own containers and pager: load callbacks trigger the fade-in,
 * scroll-permit callbacks drive the arrows, and the ContentIndexController methods let outside
 * code move between pages.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription> implements LayoutContainer.OnElementsLoadedListener, LayoutContainer.OnScrollPermitListener, LayoutPager.ScrollPermitListener, ContentIndexController {
    /**
     * Implementations are told from isAtIndex after the pager settles on a new page, and every
     * registration is dropped in onUnload.
     */
    public interface SubLayoutListener extends EventListener
    {
        public abstract void onContentIndexChanged(LESubLayout layoutElement);
    }

    /**
     * Its child handlers are swapped so that gestures reach the container of the page currently
     * shown.
     */
    public SubLayoutGestureListener eventWellListener;
    public EventListenerList listeners;
    /**
     * Built in the constructor in every case, but added to the view tree only when the description
     * has exactly one page.
     */
    public SubLayoutPagerPage singlePageView;
    /**
     * Both fades are created in buildAnimations with fill-after, so the view keeps its final alpha
     * when the animation ends.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    /**
     * Holds -1 after construction and onDestroy, 0 to page count minus one after onPreload, and 0
     * again after onUnload.
     */
    private int contentIndex;
    /**
     * Same list object that the constructor gives to the PageAdapter; it is cleared and refilled
     * in place and never replaced.
     */
    private List<Page> pages;
    private PageAdapter pagerAdapter;
    public Pager pager;
    /**
     * The arrow views and their animators stay null unless the description enables arrows, which
     * is why every arrow helper checks for null first.
     */
    private ImageView nextArrow;
    private ImageView previousArrow;
    private FadeAnimator nextArrowAnimator;
    private FadeAnimator previousArrowAnimator;
    /**
     * Pixel dimensions read from the arrow drawables; setFactorScale scales them and onUnload
     * restores them.
     */
    private Constants.Size nextArrowSize;
    private Constants.Size previousArrowSize;
    /**
     * Set when an index change starts and cleared 300 ms later by clearIndexChangingRunnable;
     * changes requested in between are ignored.
     */
    private boolean indexChanging;
    boolean previousArrowHidden;
    boolean nextArrowHidden;
    // Releases the lock that throttles successive index changes
    Runnable clearIndexChangingRunnable;
    /**
     * Posted 3000 ms after a fade-out starts, so the content fades back in even if no loaded
     * callback arrives; showContent does nothing if the view is already visible.
     */
    private Runnable showContentRunnable;
    /**
     * Either the pager or singlePageView, depending on the page count; it stays null when the
     * description has no pages.
     */
    View currentView;

    /**
     * Sets up both the single-page view and the pager in advance, because the choice between them
     * is only made in onPreload from the description's page count.
     */
    public LESubLayout(final Context context) {
        super(context);
        this.listeners = new EventListenerList();
        this.contentIndex = -1;
        this.previousArrowHidden = false;
        this.nextArrowHidden = false;
        this.clearIndexChangingRunnable = new Runnable() {
            @Override
            public void run() {
                LESubLayout.this.indexChanging = false;
            }
        };
        this.showContentRunnable = new Runnable() {
            @Override
            public void run() {
                LESubLayout.this.showContent();
            }
        };
        this.currentView = null;
        this.contentIndex = -1;
        this.setBackgroundColor(Color.TRANSPARENT);
        (this.singlePageView = new SubLayoutPagerPage(this.getContext())).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Registering here lets onFinishedLELoading fade the single page in once its elements have
        // loaded.
        this.singlePageView.getLayoutContainer().addElementsLoadedListener(this);
        (this.pager = new Pager(this.getContext(), AVEDocument.NavigationModeType.SWIPE)).setGestureMode(PagerGestureDelegate.Mode.FIRST);
        this.pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.pager.setPagerType(PagerType.STANDARD);
        this.pager.setVisibility(View.VISIBLE);
        this.pager.setBackgroundColor(Color.TRANSPARENT);
        this.pager.setMarginViews(0);
        // Page snapping is turned off while the content is zoomed.
        this.pager.setSnapEnableWhenScaled(false);
        this.pages = new ArrayList<Page>();
        this.pagerAdapter = new PageAdapter(this.getContext(), this.pages);
        this.eventWellListener = new SubLayoutGestureListener(this);
    }

    @Override
    protected void buildAnimations() {
        super.buildAnimations();
        (this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f)).setDuration(200L);
        this.fadeInAnimation.setFillAfter(true);
        this.fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        (this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f)).setDuration(200L);
        this.fadeOutAnimation.setFillAfter(true);
        this.fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public void setLayoutElementDescription(final LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
    }

    /**
     * Both page-count checks read the description, not the pages list, so they hold before
     * onPreload fills that list; with zero pages both are false and most lifecycle methods do
     * nothing.
     */
    public final boolean hasMultiplePages() {
        return this._layoutElementDescription.getPages().size() > 1;
    }

    public final boolean hasSinglePage() {
        return this._layoutElementDescription.getPages().size() == 1;
    }

    /**
     * Must run before onLoad, because it fixes contentIndex, chooses and builds currentView
     * hidden, applies any injected state and adds the arrows. It ends by setting the load state to
     * Loaded.
     */
    @Override
    public void onPreload() {
        final ReaderLocation startLocation = this.getLayoutElementDescription().getStartLocation();
        // Clamps the section number to the last page; with 3 pages and numSection 7, min(2, 7)
        // gives index 2.
        if (startLocation != null && startLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION) {
            this.contentIndex = Math.min(this._layoutElementDescription.getPages().size() - 1, ((PagePositionLocation)startLocation).getNumSection());
        }
        else if (startLocation != null && startLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR) {
            final String anchorName = ((AnchorLocation)startLocation).getAnchorName();
            final List<Page> pages = this._layoutElementDescription.getPages();
            int indexOfPage = 0;
            if (anchorName != null && pages != null) {
                final Iterator<Page> iterator = pages.iterator();
                boolean found = false;
                while (iterator.hasNext()) {
                    final Page page = iterator.next();
                    final Iterator<LayoutElementDescription> iterator2 = page.getLayoutElements().iterator();
                    while (iterator2.hasNext()) {
                        final LayoutElementDescription description = iterator2.next();
                        if (description instanceof LEMarkerDescription && ((LEMarkerDescription)description).getMarkerName().equals(anchorName)) {
                            indexOfPage = pages.indexOf(page);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            this.contentIndex = indexOfPage;
        }
        else {
            this.contentIndex = 0;
        }
        // Removes the views and page list entries from any earlier preload, so that calling it
        // again does not add content twice.
        this.setBackgroundColor(this._layoutElementDescription.getBackgroundColor());
        this.currentView = null;
        this.removeAllViews();
        this.pages.clear();
        // Scaling is allowed only when the scroll direction is non-zero and the scale gesture is
        // enabled; the result is applied to every page of the description.
        final boolean scaleEnabled = this.getLayoutElementDescription().getScrollDirection() != 0 && this.getLayoutElementDescription().isScaleGestureEnable();
        final Iterator<Page> iterator3 = this._layoutElementDescription.getPages().iterator();
        while (iterator3.hasNext()) {
            iterator3.next().autorizeScale(scaleEnabled);
        }
        if (this.hasMultiplePages()) {
            // Stays false until onStart sets it.
            this.pager.started = false;
            // A navigation mode of -1 turns pager navigation off; any other value leaves the mode
            // already set on the pager.
            if (this.getLayoutElementDescription().getPageNavigationMode() == -1) {
                this.pager.setNavigationMode(AVEDocument.NavigationModeType.NONE);
            }
            this.pages.addAll(this._layoutElementDescription.getPages());
            this.pager.setOrientation(this._layoutElementDescription.isVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            this.pager.setInversedReading(this._layoutElementDescription.isFlipped());
            this.pager.setScrollBarShown(this._layoutElementDescription.isScrollBarShown());
            this.pager.addIndexListener(this);
            // Runs on the handler's thread, and postAndWait blocks until it finishes, so the
            // adapter and current screen are in place before preloadPages runs. The pager starts
            // invisible and waits for showContent to fade it in.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LESubLayout.this.pager.setAdapter(LESubLayout.this.pagerAdapter, false);
                    LESubLayout.this.pager.setStartScreen(0);
                    LESubLayout.this.pager.setCurrentScreen(LESubLayout.this.contentIndex, false);
                    LESubLayout.this.pager.setVisibility(View.INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(runnable);
            // This load listener calls onLayoutLoaded, which fades the pager in.
            this.pager.getCurrentLayoutPager().setLayoutPagerLoadListener(this);
            this.pager.preloadPages();
            this.currentView = this.pager;
        }
        else if (this.hasSinglePage() && this._layoutElementDescription.getPages().size() > 0) {
            this.eventWellListener.addChildHandler(this.singlePageView.getLayoutContainer().getEventWellListener(), false);
            this.singlePageView.setPage(this._layoutElementDescription.getPages().get(0));
            // The single page is preloaded as if entered from the left, just like the reload in
            // onUnload.
            this.singlePageView.preloadPage(PageDirection.LEFT);
            this.singlePageView.setShowScrollBar(this._layoutElementDescription.isScrollBarShown());
            // Hidden on the handler's thread, with the call blocking until done, so that
            // showContent later finds it INVISIBLE and fades it in.
            final Runnable hideSinglePageView = new Runnable() {
                @Override
                public void run() {
                    LESubLayout.this.singlePageView.setVisibility(View.INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(hideSinglePageView);
            this.currentView = this.singlePageView;
        }
        // An injected state is applied once and then cleared, so a later preload does not apply it
        // again. currentView is invisible at this point, so changeContentIndex switches page at
        // once, without the fade.
        if (this._layoutElementDescription.getInjectedState() != null) {
            this.restoreInstanceState(this._layoutElementDescription.getInjectedState());
            this._layoutElementDescription.injectState(null);
        }
        // The arrows are added after the content view, so they come later in child order and are
        // drawn above it.
        if (this.currentView != null) {
            this.addView(this.currentView);
            if (this._layoutElementDescription.isArrowsShown()) {
                this.nextArrow = new ImageView(this.getContext());
                this.previousArrow = new ImageView(this.getContext());
                // Each arrow is inset 10 dp from the edges it is anchored to.
                final int arrowMargin = Pixels.convertDipsToPixels(this.getContext(), 10);
                if (this.getLayoutElementDescription().isVertical()) {
                    this.nextArrow.setImageResource(AppResources.Drawables.afdpreaderengine_down_arrow);
                    this.previousArrow.setImageResource(AppResources.Drawables.afdpreaderengine_up_arrow);
                    // With inJustDecodeBounds only the image size is decoded and no bitmap is
                    // kept. The same options object is reused, so the second decode overwrites
                    // outWidth and outHeight after the first size has been copied out.
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(this.getResources(), AppResources.Drawables.afdpreaderengine_down_arrow, opts);
                    this.nextArrowSize = new Constants.Size(opts.outWidth, opts.outHeight);
                    BitmapFactory.decodeResource(this.getResources(), AppResources.Drawables.afdpreaderengine_up_arrow, opts);
                    this.previousArrowSize = new Constants.Size(opts.outWidth, opts.outHeight);
                    // The previous arrow is sized from its own drawable, which may differ from the
                    // next arrow's.
                    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)this.previousArrowSize.width, (int)this.previousArrowSize.height);
                    // The previous arrow sits at the top right.
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    layoutParams.setMargins(0, arrowMargin, arrowMargin, 0);
                    this.previousArrow.setLayoutParams(layoutParams);
                    final FrameLayout.LayoutParams nextArrowParams = new FrameLayout.LayoutParams((int)this.nextArrowSize.width, (int)this.nextArrowSize.height);
                    // The next arrow sits at the bottom right.
                    nextArrowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    nextArrowParams.setMargins(0, 0, arrowMargin, arrowMargin);
                    this.nextArrow.setLayoutParams(nextArrowParams);
                }
                else {
                    // In horizontal mode the arrows point right and left and both sit along the
                    // bottom edge.
                    this.nextArrow.setImageResource(AppResources.Drawables.afdpreaderengine_right_arrow);
                    this.previousArrow.setImageResource(AppResources.Drawables.afdpreaderengine_left_arrow);
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(this.getResources(), AppResources.Drawables.afdpreaderengine_right_arrow, opts);
                    this.nextArrowSize = new Constants.Size(opts.outWidth, opts.outHeight);
                    BitmapFactory.decodeResource(this.getResources(), AppResources.Drawables.afdpreaderengine_left_arrow, opts);
                    this.previousArrowSize = new Constants.Size(opts.outWidth, opts.outHeight);
                    final FrameLayout.LayoutParams previousArrowParams = new FrameLayout.LayoutParams((int)this.previousArrowSize.width, (int)this.previousArrowSize.height);
                    // In horizontal mode the previous arrow sits at the bottom left.
                    previousArrowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    previousArrowParams.setMargins(arrowMargin, 0, 0, arrowMargin);
                    this.previousArrow.setLayoutParams(previousArrowParams);
                    final FrameLayout.LayoutParams nextArrowParams = new FrameLayout.LayoutParams((int)this.nextArrowSize.width, (int)this.nextArrowSize.height);
                    nextArrowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    nextArrowParams.setMargins(0, 0, arrowMargin, arrowMargin);
                    this.nextArrow.setLayoutParams(nextArrowParams);
                }
                this.nextArrow.setAdjustViewBounds(true);
                this.previousArrow.setAdjustViewBounds(true);
                // Both arrows start invisible; updateArrows and the scroll-permit callbacks fade
                // them in and out later.
                this.nextArrow.setVisibility(View.INVISIBLE);
                this.previousArrow.setVisibility(View.INVISIBLE);
                (this.nextArrowAnimator = new FadeAnimator(this.nextArrow)).setFadeInDuration(200);
                this.nextArrowAnimator.setFadeOutDuration(200);
                this.nextArrowAnimator.setDurationBetweenAnnaimation(200);
                (this.previousArrowAnimator = new FadeAnimator(this.previousArrow)).setFadeInDuration(200);
                this.previousArrowAnimator.setFadeOutDuration(200);
                this.previousArrowAnimator.setDurationBetweenAnnaimation(200);
                this.addView(this.previousArrow);
                this.addView(this.nextArrow);
            }
        }
        // Registered whenever arrows are on, even with several pages; pager page containers
        // receive the same registration in isAtIndex.
        if (this._layoutElementDescription.isArrowsShown()) {
            this.singlePageView.setOnLayoutContainerScrollPermit(this);
        }
        // The scroll to the start anchor is posted so it runs after the current work on the
        // handler, and only if a current container exists at preload time.
        if (startLocation != null && startLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR && this.getCurrentLayoutContainer() != null) {
            this._handler.post(new Runnable() {
                @Override
                public void run() {
                    LESubLayout.this.getCurrentLayoutContainer().scrollToAnchor(((AnchorLocation)startLocation).getAnchorName());
                }
            });
        }
        this.setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {
        this.showContent();
        if (this.hasMultiplePages()) {
            this.eventWellListener.addChildHandler(this.pager.getPagerLayoutEventWell(), false);
            this.pager.addIndexListener(this);
            this.pager.loadPages();
        }
        else if (this.hasSinglePage()) {
            this.eventWellListener.addChildHandler(this.singlePageView.getLayoutContainer().getEventWellListener(), false);
            this.singlePageView.loadPage();
        }
    }

    @Override
    public void onStart() {
        // Sets the pager's started flag, which onPreload cleared, before starting pages, then sets
        // the arrows for the screen currently shown.
        if (this.hasMultiplePages()) {
            this.pager.started = true;
            this.pager.startPages();
            if (this._layoutElementDescription.isArrowsShown()) {
                this.updateArrows(this.pager, this.pager.getCurrentScreen());
            }
        }
        else if (this.hasSinglePage()) {
            this.singlePageView.startPage();
        }
    }

    @Override
    public void onPause() {
        if (this.hasMultiplePages()) {
            this.pager.pausePages();
        }
        else if (this.hasSinglePage()) {
            this.singlePageView.pausePage();
        }
    }

    @Override
    public void onUnload() {
        // Reset before the pager calls below, because setStartScreen and setCurrentScreen read it.
        this.contentIndex = 0;
        if (this.hasMultiplePages()) {
            this.pager.unloadPages();
            this.eventWellListener.removeChildHandler(this.pager.getPagerLayoutEventWell());
            this.pager.removeIndexListener(this);
            this.pager.setStartScreen(this.contentIndex);
            this.pager.preloadPages();
            this.pager.setCurrentScreen(this.contentIndex, false);
        }
        else if (this.hasSinglePage()) {
            this.eventWellListener.removeChildHandler(this.singlePageView.getLayoutContainer().getEventWellListener());
            this.singlePageView.unloadPage(PageDirection.LEFT);
            this.singlePageView.preloadPage(PageDirection.LEFT);
        }
        // Iterates over the array of listeners taken beforehand while removing each entry from the
        // list.
        final SubLayoutListener[] listeners = this.listeners.getListeners(SubLayoutListener.class);
        for (int length = listeners.length, i = 0; i < length; ++i) {
            this.listeners.remove(SubLayoutListener.class, listeners[i]);
        }
        // Brings the arrows back to their unscaled drawable size.
        if (this.nextArrow != null) {
            this.nextArrow.getLayoutParams().width = (int)this.nextArrowSize.width;
            this.nextArrow.getLayoutParams().height = (int)this.nextArrowSize.height;
        }
        if (this.previousArrow != null) {
            this.previousArrow.getLayoutParams().width = (int)this.previousArrowSize.width;
            this.previousArrow.getLayoutParams().height = (int)this.previousArrowSize.height;
        }
    }

    @Override
    public void onDestroy() {
        this.contentIndex = -1;
        if (this.hasMultiplePages()) {
            this.eventWellListener.removeChildHandler(this.pager.getPagerLayoutEventWell());
            this.pager.unloadPages();
        }
        else if (this.hasSinglePage()) {
            this.eventWellListener.removeChildHandler(this.singlePageView.getLayoutContainer().getEventWellListener());
            this.singlePageView.destroyPage();
        }
    }

    @Override
    public void initBounds() {
        super.initBounds();
        if (this.hasSinglePage()) {
            if (this.singlePageView.getComponentStateType() != LayoutPager.ComponentStateType.UNLOADED) {
                this.singlePageView.getLayoutContainer().setBounds(new Constants.Rect(0.0, 0.0, this._bounds.size.width, this._bounds.size.height));
            }
        }
        else if (this.hasMultiplePages()) {
            this.pager.setPagerBounds(new Constants.Rect(0.0, 0.0, this._bounds.size.width, this._bounds.size.height));
        }
    }

    @Override
    public void cancelLoading() {
        super.cancelLoading();
        if (this.hasMultiplePages()) {
            if (this.pager.getCurrentLayoutPager() != null) {
                this.pager.getCurrentLayoutPager().pause();
            }
        }
        else if (this.hasSinglePage()) {
            this.singlePageView.pausePage();
        }
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return this.eventWellListener;
    }

    public Pager getPager() {
        return this.pager;
    }

    /**
     * Returns the container of the page now shown. It is null when the description or its page
     * list is missing, when there are no pages, or when the pager has no current layout pager.
     */
    public SubLayoutContainer getCurrentLayoutContainer() {
        SubLayoutContainer layoutContainer = null;
        if (this._layoutElementDescription != null && this._layoutElementDescription.getPages() != null) {
            if (this.hasMultiplePages()) {
                if (this.pager.getCurrentLayoutPager() != null) {
                    layoutContainer = (SubLayoutContainer)this.pager.getCurrentLayoutPager().getLayoutContainer();
                }
            }
            else if (this.hasSinglePage()) {
                layoutContainer = (SubLayoutContainer)this.singlePageView.getLayoutContainer();
            }
        }
        return layoutContainer;
    }

    /**
     * Returns the current, previous and next containers, in that order, skipping neighbours that
     * are missing. It is null when the description or its page list is missing, and empty with
     * zero pages or no current layout pager.
     */
    public List<SubLayoutContainer> getLayoutContainers() {
        List<SubLayoutContainer> list = null;
        if (this._layoutElementDescription != null && this._layoutElementDescription.getPages() != null) {
            list = new ArrayList<SubLayoutContainer>();
            if (this.hasMultiplePages()) {
                if (this.pager.getCurrentLayoutPager() != null) {
                    list.add((SubLayoutContainer)this.pager.getCurrentLayoutPager().getLayoutContainer());
                    final LayoutPager previousLayoutPager = this.pager.getPreviousLayoutPager();
                    final LayoutPager nextLayoutPager = this.pager.getNextLayoutPager();
                    if (previousLayoutPager != null) {
                        final LayoutContainer layoutContainer = previousLayoutPager.getLayoutContainer();
                        if (layoutContainer != null) {
                            list.add((SubLayoutContainer)layoutContainer);
                        }
                    }
                    if (nextLayoutPager != null) {
                        final LayoutContainer nextContainer = nextLayoutPager.getLayoutContainer();
                        if (nextContainer != null) {
                            list.add((SubLayoutContainer)nextContainer);
                        }
                    }
                }
            }
            else if (this.hasSinglePage()) {
                list.add((SubLayoutContainer)this.singlePageView.getLayoutContainer());
            }
        }
        return list;
    }

    @Override
    public void changeContentIndex(final int index) {
        if (this.hasMultiplePages() && index != this.contentIndex && !this.indexChanging && index >= 0 && index < this.pages.size()) {
            this.indexChanging = true;
            this.postDelayed(this.clearIndexChangingRunnable, 300L);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // contentIndex is only updated when the switch actually runs, so it keeps the
                    // old value while the fade-out plays.
                    LESubLayout.this.contentIndex = index;
                    LESubLayout.this.pager.goToScreen(LESubLayout.this.contentIndex, false);
                }
            };
            // Visible content fades out before the page switch, while hidden content switches at
            // once.
            if (this.currentView != null && this.currentView.getVisibility() == View.VISIBLE) {
                // The page switch happens once the content has faded out
                this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        LESubLayout.this.currentView.setVisibility(View.INVISIBLE);
                        runnable.run();
                    }
                    
                    public void onAnimationRepeat(final Animation animation) {
                    }
                    
                    public void onAnimationStart(final Animation animation) {
                    }
                });
                this.currentView.startAnimation(this.fadeOutAnimation);
                // The fallback fade-in is posted for 3000 ms later, in case no loaded callback
                // arrives to show the new page.
                this.currentView.removeCallbacks(this.showContentRunnable);
                this._handler.postDelayed(this.showContentRunnable, 3000L);
            }
            else {
                runnable.run();
            }
        }
    }

    @Override
    public void previousContentIndex() {
        // At index 0 this asks for -1, and at the last page it asks for the page count;
        // changeContentIndex rejects both.
        this.changeContentIndex(this.contentIndex - 1);
    }

    @Override
    public void nextContentIndex() {
        this.changeContentIndex(this.contentIndex + 1);
    }

    @Override
    public int getContentIndex() {
        return this.contentIndex;
    }

    @Override
    public void isAtIndex(final Pager pager, final int contentIndex, final com.ralvavan.dp.reader.engine.GestureHandler navigationGesture) {
        if (this.pages.size() > 1) {
            if (this.contentIndex != -1 && this.pager.getLayoutPagerAt(this.contentIndex) != null) {
                final LayoutContainer layoutContainer = this.pager.getLayoutPagerAt(this.contentIndex).getLayoutContainer();
                // The container is checked for null before it is used.
                if (layoutContainer != null) {
                    layoutContainer.setOnLayoutContainerScrollPermit(null);
                    this.eventWellListener.removeChildHandler(layoutContainer.getEventWellListener());
                }
            }
            // Set before updateArrows and the container lookup below, both of which depend on the
            // new index.
            this.contentIndex = contentIndex;
            this.updateArrows(pager, contentIndex);
            final LayoutContainer newContainer = this.pager.getLayoutPagerAt(this.contentIndex).getLayoutContainer();
            newContainer.addElementsLoadedListener(this);
            // Unlike the other addChildHandler calls in this code, which pass false, this one
            // passes true.
            this.eventWellListener.addChildHandler(newContainer.getEventWellListener(), true);
            final SubLayoutListener[] listeners = this.listeners.getListeners(SubLayoutListener.class);
            for (int length = listeners.length, i = 0; i < length; ++i) {
                listeners[i].onContentIndexChanged(this);
            }
            newContainer.setOnLayoutContainerScrollPermit(this);
        }
    }

    private void updateArrows(final Pager pager, final int index) {
        // Only shows arrows and never hides them; hiding comes from the scroll-permit callbacks.
        // Decrementing pageCount turns it into the last index. With 5 pages, index 2 shows both
        // arrows. Index 0 shows next when reading is not inversed and previous when it is. Index 4
        // shows previous when not inversed and, falling through to the last branch, next when
        // inversed.
        if (this._layoutElementDescription.isArrowsShown()) {
            this.nextArrowHidden = false;
            this.previousArrowHidden = false;
            int pageCount = pager.getPageCount();
            if (index > 0 && index < --pageCount) {
                this.showPreviousArrow();
                this.showNextArrow();
            }
            else if (index == 0 && !pager.inversed) {
                this.showNextArrow();
            }
            else if ((index == 0 && pager.inversed) || !pager.inversed) {
                this.showPreviousArrow();
            }
            else {
                this.showNextArrow();
            }
        }
    }

    /**
     * Returns false while a page lies behind the current one in reading order. That means a middle
     * page, the first page when reading is inversed, or the last page when it is not. With 5
     * pages, at page 4 and not inversed, the result is false. It returns true when arrows are off
     * or there is only one page.
     */
    private boolean canHidePreviousArrow() {
        if (this._layoutElementDescription.isArrowsShown() && this.hasMultiplePages()) {
            final int pageCount = this.pager.getPageCount();
            final int currentPage = this.pager.getCurrentPage();
            if (currentPage > 0 && currentPage < pageCount - 1) {
                return false;
            }
            if (currentPage == 0 && this.pager.inversed) {
                return false;
            }
            if (currentPage == pageCount - 1 && !this.pager.inversed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirror of canHidePreviousArrow for the forward direction. With 5 pages, at page 0 and not
     * inversed, a next page exists, so the result is false.
     */
    private boolean canHideNextArrow() {
        if (this._layoutElementDescription.isArrowsShown() && this.hasMultiplePages()) {
            final int pageCount = this.pager.getPageCount();
            final int currentPage = this.pager.getCurrentPage();
            if (currentPage > 0 && currentPage < pageCount - 1) {
                return false;
            }
            if (currentPage == 0 && !this.pager.inversed) {
                return false;
            }
            if (currentPage == pageCount - 1 && this.pager.inversed) {
                return false;
            }
        }
        return true;
    }

    public final void navigateToAnchor(final Anchor anchor) {
        // When the anchor's page is already shown, it only scrolls to the anchor. Otherwise it
        // asks for a page change first, subject to all the checks in changeContentIndex, and then
        // scrolls whichever container is current after that call.
        if (anchor != null) {
            final int indexInLayoutElement = anchor.getIndexInLayoutElement();
            if (indexInLayoutElement == this.contentIndex) {
                final LayoutContainer currentLayoutContainer = this.getCurrentLayoutContainer();
                if (currentLayoutContainer != null) {
                    currentLayoutContainer.scrollToAnchor(anchor.getName());
                }
            }
            else {
                this.changeContentIndex(indexInLayoutElement);
                final LayoutContainer currentLayoutContainer2 = this.getCurrentLayoutContainer();
                if (currentLayoutContainer2 != null) {
                    currentLayoutContainer2.scrollToAnchor(anchor.getName());
                }
            }
        }
    }

    /**
     * Acts only on an INVISIBLE view, so the several load callbacks and the delayed runnable that
     * all call it fade the content in at most once until it is hidden again.
     */
    public final void showContent() {
        if (this.currentView != null && this.currentView.getVisibility() == View.INVISIBLE) {
            this.currentView.setVisibility(View.VISIBLE);
            this.currentView.startAnimation(this.fadeInAnimation);
        }
    }

    @Override
    public void onFinishedLECreated(final LayoutContainer layoutContainer, final List<LayoutElement<?>> list) {
    }

    /**
     * Fades the content in once a container's elements have finished loading.
     */
    @Override
    public void onFinishedLELoading(final LayoutContainer layoutContainer, final List<LayoutElement<?>> list) {
        this.showContent();
    }

    @Override
    public final void onLayoutLoaded() {
        this.showContent();
    }

    @Override
    protected synchronized void computeMemorySize() {
    }

    @Override
    public void setFactorScale(final double factorScale) {
        super.setFactorScale(factorScale);
        if (this.nextArrow != null && this.nextArrowSize != null) {
            this.nextArrow.getLayoutParams().height = (int)(this.nextArrowSize.height * this.getParentScale());
            this.nextArrow.getLayoutParams().width = (int)(this.nextArrowSize.width * this.getParentScale());
        }
        if (this.previousArrow != null && this.previousArrowSize != null) {
            this.previousArrow.getLayoutParams().height = (int)(this.previousArrowSize.height * this.getParentScale());
            this.previousArrow.getLayoutParams().width = (int)(this.previousArrowSize.width * this.getParentScale());
        }
        if (this.hasMultiplePages()) {
            this.pager.setFactorScale(factorScale);
        }
        else if (this.hasSinglePage()) {
            this.singlePageView.setFactorScale(factorScale);
        }
    }

    @Override
    public void accept(final LayoutElementVisitor layoutElementVisitor) {
        if (layoutElementVisitor instanceof SubLayoutVisitor) {
            ((SubLayoutVisitor)layoutElementVisitor).visit(this);
        }
        else {
            super.accept(layoutElementVisitor);
        }
    }

    /**
     * Each arrow helper does nothing when arrows are off, because the animators are then null.
     */
    private void showNextArrow() {
        if (this.nextArrowAnimator != null) {
            this.nextArrowAnimator.makeViewVisibleAfterAnimation();
        }
    }

    private void hideNextArrow() {
        if (this.nextArrowAnimator != null) {
            this.nextArrowAnimator.makeViewInvisibleAfterAnimation();
        }
    }

    private void showPreviousArrow() {
        if (this.previousArrowAnimator != null) {
            this.previousArrowAnimator.makeViewVisibleAfterAnimation();
        }
    }

    private void hidePreviousArrow() {
        if (this.previousArrowAnimator != null) {
            this.previousArrowAnimator.makeViewInvisibleAfterAnimation();
        }
    }

    @Override
    public final void onHorizontalBackwardPermit(final boolean permitted) {
        if (permitted && !this._layoutElementDescription.isVertical()) {
            this.showPreviousArrow();
        }
        else if (this.canHidePreviousArrow() && !this._layoutElementDescription.isVertical()) {
            this.hidePreviousArrow();
        }
    }

    @Override
    public final void onVerticalBackwardPermit(final boolean permitted) {
        if (permitted && this._layoutElementDescription.isVertical()) {
            this.showPreviousArrow();
        }
        else if (this.canHidePreviousArrow() && this._layoutElementDescription.isVertical()) {
            this.hidePreviousArrow();
        }
    }

    @Override
    public final void onHorizontalForwardPermit(final boolean permitted) {
        if (permitted && !this._layoutElementDescription.isVertical()) {
            this.showNextArrow();
        }
        else if (this.canHideNextArrow() && !this._layoutElementDescription.isVertical()) {
            this.hideNextArrow();
        }
    }

    @Override
    public final void onVerticalForwardPermit(final boolean permitted) {
        if (permitted && this._layoutElementDescription.isVertical()) {
            this.showNextArrow();
        }
        else if (this.canHideNextArrow() && this._layoutElementDescription.isVertical()) {
            this.hideNextArrow();
        }
    }

    @Override
    public void restoreInstanceState(final LayoutElementState layoutElementState) {
        final LESubLayoutState lesubLayoutState = (LESubLayoutState)layoutElementState;
        this.changeContentIndex(lesubLayoutState.getContentIndex());
        this.getCurrentLayoutContainer().scrollToX((int)lesubLayoutState.getScroll().x);
        this.getCurrentLayoutContainer().scrollToY((int)lesubLayoutState.getScroll().y);
        for (final Map.Entry<String, LayoutElementState> entry : lesubLayoutState.getChildrenStates().entrySet()) {
            this.getCurrentLayoutContainer().getChildrenCollection().get(entry.getKey()).restoreInstanceState(entry.getValue());
        }
    }

    @Override
    public LayoutElementState saveInstanceState() {
        final LESubLayoutState lesubLayoutState = new LESubLayoutState();
        lesubLayoutState.setContentIndex(this.getContentIndex());
        lesubLayoutState.setScroll(this.getCurrentLayoutContainer().getBounds().origin);
        for (final Map.Entry entry : this.getCurrentLayoutContainer().getChildrenCollection().entrySet()) {
            lesubLayoutState.addChildState((String)entry.getKey(), ((LayoutElement)entry.getValue()).saveInstanceState());
        }
        return lesubLayoutState;
    }
}
