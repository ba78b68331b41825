package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.SwipeBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link PagerLayout} whose screens are {@link LayoutPager}s made by an adapter. It drives their
 * life cycle (the current screen loaded and started, its neighbours preloaded, the others
 * unloaded) and tells its content index controller and index listeners where it rests. The
 * article pager of the reader holds one screen per article, each with its own page pager.
 */
public class Pager extends PagerLayout {

    /**
     * Life-cycle levels of a screen, in the order they are reached; each step only moves up from
     * the level just below.
     */
    private static final int NONE = 0;
    private static final int PRELOADED = 1;
    private static final int LOADED = 2;
    private static final int STARTED = 3;

    /**
     * Whether the current screen is started when the pager settles.
     */
    public boolean started = true;

    /**
     * Right-to-left (or bottom-to-top) reading.
     */
    public boolean inversed;

    /**
     * False while the content index controller waits for an animation to end before it is told.
     */
    public boolean contentIndexSynced = true;

    private Adapter adapter;

    /**
     * Level of each screen, one per adapter item; empty until setAdapter, and again after destroy.
     */
    private int[] states = new int[0];

    private ContentIndexController contentIndexController;

    /**
     * Copy-on-write, so a listener may add or remove itself while notifyIndex iterates;
     * addIfAbsent means each listener is told once.
     */
    private final CopyOnWriteArrayList<ContentIndexController> indexListeners = new CopyOnWriteArrayList<ContentIndexController>();

    private PagerType pagerType = PagerType.STANDARD;

    private AVEDocument.NavigationModeType navigationMode;

    private final PagerEventWell eventWell;

    /**
     * Only when true does registerGestureHandlers touch the shared event well.
     */
    private boolean forceClearEventWell;

    private boolean forceSnapEndDirection;

    private boolean snapEnableWhenScaled = true;

    private boolean scrollBarShown;

    private Constants.Rect pagerBounds;

    private double factorScale = 1.0;

    /**
     * Set by the first settle; until then resume settles on the start screen itself.
     */
    private boolean settledOnce;

    /**
     * The page's handlers last handed to the event well.
     */
    private List<GestureHandler> registeredHandlers = new ArrayList<GestureHandler>();

    public Pager(Context context, AVEDocument.NavigationModeType navigationMode) {
        super(context);
        this.navigationMode = navigationMode;
        this.eventWell = new PagerEventWell(this);
        // With navigation NONE the event well is disabled, so gestures never move screens.
        this.eventWell.setEnabled(navigationMode != AVEDocument.NavigationModeType.NONE);
    }

    // settings

    public final void setContentIndexController(ContentIndexController controller) {
        this.contentIndexController = controller;
    }

    public final void addIndexListener(ContentIndexController listener) {
        this.indexListeners.addIfAbsent(listener);
    }

    public final void removeIndexListener(ContentIndexController listener) {
        this.indexListeners.remove(listener);
    }

    public final void setPagerType(PagerType pagerType) {
        this.pagerType = pagerType;
    }

    public final void setNavigationMode(AVEDocument.NavigationModeType navigationMode) {
        this.navigationMode = navigationMode;
        this.eventWell.setEnabled(navigationMode != AVEDocument.NavigationModeType.NONE);
    }

    /**
     * How the user moves between screens: NONE, SWIPE or SCROLL.
     */
    public final AVEDocument.NavigationModeType getSwitchPageEventType() {
        return this.navigationMode;
    }

    public final void setSwipeMode(int mode) {
        this.eventWell.setSwipeMode(mode);
        // Only SWIPE also changes the navigation mode, which enables the event well again; other
        // modes keep the navigation mode as it is.
        if (mode == SwipeBehavior.Mode.SWIPE) {
            this.setNavigationMode(AVEDocument.NavigationModeType.SWIPE);
        }
    }

    /**
     * Every mode takes gestures the same way: in mode THIRD the pager is not in the event well itself,
     * and its element's gesture handler hands it the gestures (an images collection).
     */
    public final void setGestureMode(int mode) {
    }

    public final void setPagingEnabled(boolean enabled) {
        this.eventWell.setEnabled(enabled);
    }

    public final void setForceClearEventWell(boolean forceClearEventWell) {
        this.forceClearEventWell = forceClearEventWell;
    }

    public final void setForceSnapEndDirection(boolean forceSnapEndDirection) {
        this.forceSnapEndDirection = forceSnapEndDirection;
    }

    public final void setSnapEnableWhenScaled(boolean snapEnableWhenScaled) {
        this.snapEnableWhenScaled = snapEnableWhenScaled;
    }

    public final void setScrollBarShown(boolean scrollBarShown) {
        this.scrollBarShown = scrollBarShown;
        // At most one bar is enabled, the one matching the orientation.
        this.setHorizontalScrollBarEnabled(scrollBarShown && this.orientation == 0);
        this.setVerticalScrollBarEnabled(scrollBarShown && this.orientation == 1);
    }

    /**
     * Reading from right to left: screens are laid towards negative offsets.
     */
    public final void setInversedReading(boolean inversed) {
        this.inversed = inversed;
        this.reversed = inversed;
        this.requestLayout();
        // The layout flips to negative offsets, so the current screen is scrolled to its new
        // offset to stay shown.
        this.scrollToScreenOffset(this.currentScreen);
    }

    public final PagerEventWell getPagerLayoutEventWell() {
        return this.eventWell;
    }

    public final void setPagerBounds(Constants.Rect bounds) {
        // Kept so that screens made later by setAdapter get the same bounds.
        this.pagerBounds = bounds;
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getLayoutPagerAt(i).initBounds(bounds);
        }
    }

    public final void setViewportRect(Constants.Rect rect) {
        LayoutPager current = this.getCurrentLayoutPager();
        if (current != null && current.getLayoutContainer() != null) {
            current.getLayoutContainer().setViewportRect(rect);
        }
    }

    public final void setFactorScale(double factorScale) {
        this.factorScale = factorScale;
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getLayoutPagerAt(i).setFactorScale(factorScale);
        }
    }

    // adapter and screens

    /**
     * Makes one screen per adapter item.
     *
     * @param preload Whether the start screen and its neighbours are preloaded at once.
     */
    public void setAdapter(Adapter adapter, boolean preload) {
        // The previous screens are unloaded, destroyed and removed, and their states cleared,
        // before the new ones are made.
        this.destroy();
        this.adapter = adapter;
        int count = adapter.getCount();
        this.states = new int[count];
        for (int i = 0; i < count; i++) {
            // No view is recycled, so every screen is made fresh. A child that is not a
            // LayoutPager is still added but gets no life cycle, since getLayoutPagerAt returns
            // null for it.
            View view = adapter.getView(i, null, this);
            if (view instanceof LayoutPager) {
                ((LayoutPager) view).setPagerIndex(i);
                // The scale is only passed on along with bounds; without bounds the screen waits
                // for setFactorScale.
                if (this.pagerBounds != null) {
                    ((LayoutPager) view).initBounds(this.pagerBounds);
                    ((LayoutPager) view).setFactorScale(this.factorScale);
                }
            }
            this.addView(view);
        }
        this.currentScreen = this.clampScreen(this.currentScreen);
        if (preload) {
            this.preloadPages();
        }
    }

    public final Adapter getAdapter() {
        return this.adapter;
    }

    public final int getPageCount() {
        return this.getChildCount();
    }

    public final int getCurrentPage() {
        return this.currentScreen;
    }

    public final LayoutPager getLayoutPagerAt(int index) {
        // Null off either end and for other views, so the first and last screens have no previous
        // or next screen.
        if (index < 0 || index >= this.getChildCount() || !(this.getChildAt(index) instanceof LayoutPager)) {
            return null;
        }
        return (LayoutPager) this.getChildAt(index);
    }

    public final LayoutPager getLayoutPager(int index) {
        return this.getLayoutPagerAt(index);
    }

    public final LayoutPager getCurrentLayoutPager() {
        return this.getLayoutPagerAt(this.currentScreen);
    }

    public final LayoutPager getPreviousLayoutPager() {
        return this.getLayoutPagerAt(this.currentScreen - 1);
    }

    public final LayoutPager getNextLayoutPager() {
        return this.getLayoutPagerAt(this.currentScreen + 1);
    }

    /**
     * The screen shown first, set before the screens are preloaded.
     */
    public final void setStartScreen(int screen) {
        // Only negatives are corrected here; setAdapter and resume also clamp the screen to the
        // screens made.
        this.currentScreen = Math.max(0, screen);
    }

    // navigation

    public final void goToScreen(int screen, boolean animate) {
        this.setCurrentScreen(screen, animate);
    }

    /**
     * Shows the first page of an article; an animated move is a swipe to the article, which shows the page it
     * was left on, as a finger's swipe does (the reader swipes only to a neighbour already on the page wanted).
     */
    public final void goToArticle(int articleIndex, boolean animate) {
        if (animate) {
            this.setCurrentScreen(articleIndex, true);
        } else {
            this.goToPage(articleIndex, 0, false);
        }
    }

    public final void goToPage(int articleIndex, int pageIndex) {
        this.goToPage(articleIndex, pageIndex, false);
    }

    /**
     * Shows a page of an article; the direction is the side the page comes from, which a jump
     * without animation does not need.
     */
    public final void goToPage(int articleIndex, int pageIndex, PageDirection direction) {
        this.goToPage(articleIndex, pageIndex, false);
    }

    private void goToPage(int articleIndex, int pageIndex, boolean animate) {
        LayoutPager target = this.getLayoutPagerAt(articleIndex);
        if (target == null) {
            return;
        }
        Pager pages = target.getPager();
        // The article is already shown and at rest, so only its page pager moves, animated if
        // asked; a screen without a page pager is settled again in place.
        if (articleIndex == this.currentScreen && !this.animating) {
            if (pages != null) {
                pages.setCurrentScreen(pageIndex, animate);
            } else {
                this.setCurrentScreen(articleIndex, false);
            }
        } else {
            if (pages != null) {
                // The article's pager shows the page at once; it is loaded and started as the article settles.
                pages.currentScreen = pages.clampScreen(pageIndex);
                pages.scrollToScreenOffset(pages.currentScreen);
            }
            this.setCurrentScreen(articleIndex, animate);
        }
    }

    /**
     * Shows a page of the current article.
     */
    public final void goToPageIndex(int pageIndex, boolean animate) {
        LayoutPager current = this.getCurrentLayoutPager();
        if (current != null && current.getPager() != null) {
            current.getPager().setCurrentScreen(pageIndex, animate);
        }
    }

    @Override
    protected void settle(int screen, GestureHandler gesture) {
        int previous = this.currentScreen;
        this.currentScreen = screen;
        this.settledOnce = true;
        // currentScreen is set first because updateScreens measures distances from it; a move back
        // to a lower screen makes the page enter from the RIGHT.
        this.updateScreens(previous > screen ? PageDirection.RIGHT : PageDirection.LEFT);
        // Runs after updateScreens, so the elements just loaded hand over their handlers.
        this.registerGestureHandlers();
        if (this.contentIndexSynced) {
            this.notifyIndex(gesture);
        }
        // super comes last, after this pager's screens and index are up to date.
        super.settle(screen, gesture);
    }

    /**
     * With forceClearEventWell, the event well gets the gesture handlers of the page shown: its
     * elements (topmost first), its container, then this pager. The handlers that others added to
     * the event well meanwhile (an element's menu between its load and its pause, the text
     * selection) stay on top.
     */
    private void registerGestureHandlers() {
        LayoutPager current = this.getCurrentLayoutPager();
        if (!this.forceClearEventWell || current == null) {
            return;
        }
        List<GestureHandler> handlers = new ArrayList<GestureHandler>();
        LayoutContainer container = current.getLayoutContainer();
        if (container != null) {
            List<LayoutElement<? extends LayoutElementDescription>> elements = container.getLayoutElements();
            // Walks from the last element back, so the topmost element is asked first.
            for (int i = elements.size() - 1; i >= 0; i--) {
                if (elements.get(i).getEventWellListener() != null) {
                    handlers.add(elements.get(i).getEventWellListener());
                }
            }
            handlers.add(container.getEventWellListener());
        }
        handlers.add(this.eventWell);
        EventWellLayout eventWellLayout = EventWellLayout.getInstance(this.getContext());
        List<GestureHandler> added = new ArrayList<GestureHandler>(eventWellLayout.gestureHandlers);
        // Handlers put there by others stay first, and this pager's previous and new handlers go
        // after them. Example: well [menu, A, well], previous [A, well], new [B, well] gives
        // [menu, B, well].
        added.removeAll(this.registeredHandlers);
        added.removeAll(handlers);
        this.registeredHandlers = handlers;
        added.addAll(handlers);
        eventWellLayout.setViewToReceiveEventsInOrder(added);
    }

    /**
     * Tells the controller and the index listeners where the pager rests.
     */
    final void notifyIndex(GestureHandler gesture) {
        if (this.contentIndexController != null) {
            // The controller is told before the listeners.
            this.contentIndexController.isAtIndex(this, this.currentScreen, gesture);
        }
        for (ContentIndexController listener : this.indexListeners) {
            listener.isAtIndex(this, this.currentScreen, gesture);
        }
    }

    /**
     * Called by the page pager of the current screen when it settles: the page changed.
     */
    final void innerSettled(GestureHandler gesture) {
        // The article stays the same, so no screen life cycle changes; only the handlers and the
        // index do.
        this.registerGestureHandlers();
        this.notifyIndex(gesture);
        if (this.onPageChangeListener != null) {
            this.onPageChangeListener.notifyPageChanged();
        }
    }

    /**
     * Brings the screens' life cycle in line with the current screen, without telling anyone.
     */
    final void refreshScreens() {
        // No move happened; LEFT is the direction passed to any screen loaded or unloaded here.
        this.updateScreens(PageDirection.LEFT);
    }

    public final void updateContentIndex() {
        this.notifyIndex(null);
    }

    public final void refreshLayout() {
        this.requestLayout();
        this.invalidate();
    }

    // life cycle of the screens

    /**
     * Current screen loaded (and started when the pager is started), neighbours preloaded and
     * paused, the others unloaded.
     */
    private void updateScreens(PageDirection direction) {
        // Bounded by both, so a states array and a child list that are out of step never index
        // past either.
        for (int i = 0; i < this.states.length && i < this.getChildCount(); i++) {
            LayoutPager page = this.getLayoutPagerAt(i);
            if (page == null) {
                continue;
            }
            // Only the current screen and its two neighbours stay: with current 5, screens 4 to 6
            // are kept and 3 and 7 are unloaded.
            if (Math.abs(i - this.currentScreen) > 1) {
                this.unload(i, page, direction);
            } else {
                // Preload comes first, so a current screen at NONE climbs to STARTED in one pass.
                this.preload(i, page, direction);
                if (i == this.currentScreen) {
                    this.load(i, page);
                    if (this.started) {
                        this.start(i, page);
                    }
                } else if (this.states[i] == STARTED) {
                    page.pause();
                    this.states[i] = LOADED;
                }
            }
        }
    }

    private void preload(int i, LayoutPager page, PageDirection direction) {
        // Each step acts only from the level just below, so calling it again is a no-op.
        if (this.states[i] == NONE) {
            page.preload(direction);
            this.states[i] = PRELOADED;
        }
    }

    private void load(int i, LayoutPager page) {
        if (this.states[i] == PRELOADED) {
            page.load();
            this.states[i] = LOADED;
        }
    }

    private void start(int i, LayoutPager page) {
        if (this.states[i] == LOADED) {
            page.start();
            this.states[i] = STARTED;
        }
    }

    private void unload(int i, LayoutPager page, PageDirection direction) {
        // A started screen is paused before it is unloaded.
        if (this.states[i] == STARTED) {
            page.pause();
        }
        if (this.states[i] != NONE) {
            page.unload(direction);
            this.states[i] = NONE;
        }
    }

    public final void preloadPages() {
        // Neighbours only reach PRELOADED; screens further away are not unloaded here.
        for (int i = this.currentScreen - 1; i <= this.currentScreen + 1; i++) {
            LayoutPager page = this.getLayoutPagerAt(i);
            if (page != null) {
                this.preload(i, page, PageDirection.LEFT);
            }
        }
    }

    public final void loadPages() {
        this.preloadPages();
        LayoutPager page = this.getCurrentLayoutPager();
        if (page != null) {
            this.load(this.currentScreen, page);
        }
    }

    public final void startPages() {
        this.loadPages();
        LayoutPager page = this.getCurrentLayoutPager();
        if (page != null) {
            this.start(this.currentScreen, page);
        }
    }

    public final void pausePages() {
        LayoutPager page = this.getCurrentLayoutPager();
        // After updateScreens or startPages only the current screen can be STARTED, so only it is
        // paused.
        if (page != null && this.states[this.currentScreen] == STARTED) {
            page.pause();
            this.states[this.currentScreen] = LOADED;
        }
    }

    public final void unloadPages() {
        for (int i = 0; i < this.states.length; i++) {
            LayoutPager page = this.getLayoutPagerAt(i);
            if (page != null) {
                this.unload(i, page, PageDirection.LEFT);
            }
        }
    }

    /**
     * Starts the current screen again after the activity resumed.
     */
    public final void resume() {
        // Set first so that the settle below starts the current screen.
        this.started = true;
        if (!this.settledOnce) {
            // Nothing settled yet: the start screen is shown and reported now.
            this.settle(this.clampScreen(this.currentScreen), null);
        }
        // A no-op for the steps the settle has already done.
        this.startPages();
        // The pages were loaded again with new elements: the event well takes their handlers.
        this.registerGestureHandlers();
        LayoutPager page = this.getCurrentLayoutPager();
        if (page != null) {
            page.resume();
        }
    }

    /**
     * Unloads every screen, as the activity pauses; {@link #resume()} loads the current one again.
     */
    public final void release() {
        // The views and the states array are kept; every screen goes back to NONE.
        this.unloadPages();
    }

    /**
     * Unloads and destroys every screen.
     */
    public final void destroy() {
        // Screens are unloaded before they are destroyed.
        this.unloadPages();
        for (int i = 0; i < this.getChildCount(); i++) {
            LayoutPager page = this.getLayoutPagerAt(i);
            if (page != null) {
                page.destroy();
            }
        }
        this.removeAllViews();
        // An empty states array makes updateScreens and unloadPages do nothing until the next
        // setAdapter.
        this.states = new int[0];
    }
}
