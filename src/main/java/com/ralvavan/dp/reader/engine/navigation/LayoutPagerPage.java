/*
 * Relays the parent Pager's life cycle calls to one of two kinds of content: a single
 * LayoutContainer, or an inner vertical Pager holding one one-page screen per page. Each
 * constructor sets exactly one of layoutContainer and pager, and every method branches on which
 * one is set. The parent calls preload, load, start, pause and unload as its states array allows,
 * and componentStateType records the last step reached. A one-page screen can also carry an
 * overlay, made by a static factory at preload and removed at unload. Inner page turns reach the
 * parent only while this screen is the parent's current one.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.engine.navigation.overlay.OverlayFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PageAdapter;

import java.util.List;

/**
 * A screen of a {@link Pager}: one page in a {@link LayoutContainer}, or an article whose pages
 * are the screens of an inner vertical pager.
 */
public class LayoutPagerPage extends FrameLayout implements LayoutPager {

    /**
     * Shared by every screen. A screen gets an overlay only if this factory is set when that
     * screen preloads.
     */
    private static OverlayFactory overlayFactory;

    public static void setOverlayFactory(OverlayFactory factory) {
        overlayFactory = factory;
    }

    /**
     * Null for an article with several pages, in which case pager is set instead.
     */
    protected LayoutContainer layoutContainer;

    private Pager pager;

    private int pagerIndex;

    /**
     * Pause, resume and stop leave this unchanged, so a paused screen still reads IDLE.
     */
    protected int componentStateType = ComponentStateType.CREATED;

    private ScrollPermitListener loadListener;

    /**
     * Non-null only between preload and unload, so a screen preloaded again after an unload gets a
     * new overlay.
     */
    private View overlay;

    /**
     * A screen for one page, set later with {@link #setPage(Page)}.
     */
    public LayoutPagerPage(Context context) {
        super(context);
        this.layoutContainer = this.createLayoutContainer();
        this.layoutContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(this.layoutContainer);
    }

    /**
     * A screen for an article: its single page, or a pager over its pages.
     */
    public LayoutPagerPage(Context context, List<Page> pages, final Pager parent,
            LayoutContainer.LayoutElementsListener elementsListener, LayoutContainer.InteractionListener interactionListener) {
        super(context);
        // An empty list takes the else branch and gets an inner pager with zero screens.
        if (pages.size() == 1) {
            this.layoutContainer = this.createLayoutContainer();
            this.layoutContainer.setPage(pages.get(0));
            this.layoutContainer.layoutElementsListener = elementsListener;
            this.layoutContainer.interactionListener = interactionListener;
            this.layoutContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.addView(this.layoutContainer);
        } else {
            this.pager = new Pager(context, AVEDocument.NavigationModeType.SWIPE);
            this.pager.setOrientation(LinearLayout.VERTICAL);
            // The inner pager stays stopped, so its settles do not start pages until this screen's
            // start() sets the flag.
            this.pager.started = false;
            // Passing false skips preloading here; the parent's preload of this screen calls
            // preloadPages.
            this.pager.setAdapter(new PagesAdapter(pages, elementsListener, interactionListener), false);
            // A page turn inside the shown article is a page turn of the reader.
            this.pager.setContentIndexController(new ContentIndexController() {
                @Override
                public void isAtIndex(Pager innerPager, int index, GestureHandler gestureHandler) {
                    // Inner pagers of neighbour articles can settle too. Only the shown one
                    // forwards, and the parent then re-registers gesture handlers and notifies its
                    // index listeners.
                    if (parent.getCurrentLayoutPager() == LayoutPagerPage.this) {
                        parent.innerSettled(gestureHandler);
                    }
                }
            });
            this.pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.addView(this.pager);
        }
    }

    /**
     * The container of a one-page screen.
     */
    protected LayoutContainer createLayoutContainer() {
        return new LayoutContainer(this.getContext());
    }

    public final void setPage(Page page) {
        this.layoutContainer.setPage(page);
    }

    @Override
    public final int getPagerIndex() {
        return this.pagerIndex;
    }

    @Override
    public final void setPagerIndex(int index) {
        this.pagerIndex = index;
    }

    @Override
    public final void initBounds(Constants.Rect parentBounds) {
        // One-page screens take the rect as their viewport; the inner pager passes it on to each
        // of its screens.
        if (this.layoutContainer != null) {
            this.layoutContainer.setViewportRect(parentBounds);
        } else {
            this.pager.setPagerBounds(parentBounds);
        }
    }

    @Override
    public final Pager getPager() {
        return this.pager;
    }

    /**
     * The container of the page shown: the single one, or that of the inner pager's current page.
     */
    @Override
    public final LayoutContainer getLayoutContainer() {
        if (this.pager != null) {
            LayoutPager current = this.pager.getCurrentLayoutPager();
            // Null when the inner pager has no current screen, for example an article with zero
            // pages.
            return current != null ? current.getLayoutContainer() : null;
        }
        return this.layoutContainer;
    }

    @Override
    public final int getComponentStateType() {
        return this.componentStateType;
    }

    @Override
    public void preload(PageDirection pageDirection) {
        if (this.pager != null) {
            this.pager.preloadPages();
        } else {
            this.layoutContainer.preload();
            // The overlay == null check stops a second preload from adding a second overlay. The
            // factory may return null, and then no view is added.
            if (overlayFactory != null && this.overlay == null) {
                this.overlay = overlayFactory.createOverlay(this.getContext(), this.layoutContainer.getPageModel());
                if (this.overlay != null) {
                    this.addView(this.overlay);
                }
            }
        }
        // Set in both branches, including the inner-pager case where only neighbours were
        // preloaded.
        this.componentStateType = ComponentStateType.ATTACHED;
    }

    @Override
    public void load() {
        if (this.pager != null) {
            // refreshScreens loads the inner current page, preloads its neighbours and unloads the
            // rest. Because started is still false here, no page is started before start().
            this.pager.refreshScreens();
        } else {
            this.layoutContainer.load();
        }
        this.componentStateType = ComponentStateType.LOADED;
        // The listener runs after the state is LOADED, so it reads LOADED from
        // getComponentStateType.
        if (this.loadListener != null) {
            this.loadListener.onLayoutLoaded();
        }
    }

    @Override
    public void start() {
        if (this.pager != null) {
            // Set before startPages so that later inner settles also start the page they land on.
            this.pager.started = true;
            this.pager.startPages();
        } else {
            this.layoutContainer.start();
        }
        this.componentStateType = ComponentStateType.IDLE;
    }

    @Override
    public void pause() {
        if (this.pager != null) {
            // Cleared so that an inner page turn while paused loads the page but does not start
            // it.
            this.pager.started = false;
            this.pager.pausePages();
        } else {
            this.layoutContainer.pause();
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
        // Stop is only a pause; unloading is left to the parent's unload call.
        this.pause();
    }

    @Override
    public void unload(PageDirection pageDirection) {
        if (this.pager != null) {
            this.pager.unloadPages();
        } else {
            // Unload, destroy and reset run in that order; the same container object is preloaded
            // again if the screen comes back near.
            this.layoutContainer.unload();
            this.layoutContainer.destroy();
            this.layoutContainer.resetLayout();
        }
        if (this.overlay != null) {
            this.removeView(this.overlay);
            this.overlay = null;
        }
        this.componentStateType = ComponentStateType.UNLOADED;
    }

    @Override
    public void destroy() {
        if (this.pager != null) {
            this.pager.destroy();
        } else {
            this.layoutContainer.destroy();
        }
        this.componentStateType = ComponentStateType.DESTROYED;
    }

    @Override
    public void layoutInPager(Pager parent, int position, int x, int y, int destWidth, int destHeight, int offsetX,
            int offsetY) {
        // The offsets shift the screen inside the pager. For example, x=1080, offsetX=-1080 and
        // width 1080 lay it out from 0 to 1080.
        this.layout(x + offsetX, y + offsetY, x + offsetX + destWidth, y + offsetY + destHeight);
    }

    @Override
    public void setFactorScale(double scale) {
        // One-page screens ignore the scale.
        if (this.pager != null) {
            this.pager.setFactorScale(scale);
        }
    }

    @Override
    public final void setLayoutPagerLoadListener(ScrollPermitListener listener) {
        this.loadListener = listener;
    }

    /**
     * One one-page screen per page of an article.
     */
    private final class PagesAdapter extends PageAdapter {
        private final LayoutContainer.LayoutElementsListener elementsListener;
        private final LayoutContainer.InteractionListener interactionListener;

        PagesAdapter(List<Page> pages, LayoutContainer.LayoutElementsListener elementsListener,
                LayoutContainer.InteractionListener interactionListener) {
            super(LayoutPagerPage.this.getContext(), pages);
            this.elementsListener = elementsListener;
            this.interactionListener = interactionListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new screen and never reuses convertView. Pager.setAdapter calls
            // this once per item, passing null.
            LayoutPagerPage page = new LayoutPagerPage(LayoutPagerPage.this.getContext());
            page.setPage((Page) this.getItem(position));
            // The listeners are set on the fields directly because the one-page constructor takes
            // none.
            page.layoutContainer.layoutElementsListener = this.elementsListener;
            page.layoutContainer.interactionListener = this.interactionListener;
            return page;
        }
    }
}
