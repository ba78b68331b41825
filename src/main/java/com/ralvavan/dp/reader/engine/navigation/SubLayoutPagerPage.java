/*
 * Gives a sub-layout's one-page screen a SubLayoutContainer. It exposes the inherited page
 * lifecycle steps (preload, load, start, pause, unload, destroy) as public final calls. It also
 * passes a scroll-permit listener and a scroll-bar setting through to the container.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;

/**
 * A one-page screen of a sub-layout, in a {@link SubLayoutContainer}; a sub-layout with a single
 * page drives it directly through the *Page methods.
 */
public class SubLayoutPagerPage extends LayoutPagerPage {

    public SubLayoutPagerPage(Context context) {
        super(context);
    }

    /**
     * Used in place of the parent's factory, so the container made for this page is a
     * SubLayoutContainer.
     */
    @Override
    protected LayoutContainer createLayoutContainer() {
        return new SubLayoutContainer(this.getContext());
    }

    public final void setOnLayoutContainerScrollPermit(LayoutContainer.OnScrollPermitListener listener) {
        this.layoutContainer.setOnLayoutContainerScrollPermit(listener);
    }

    /**
     * One flag drives both the horizontal and the vertical scroll bar.
     */
    public final void setShowScrollBar(boolean show) {
        this.layoutContainer.setHorizontalScrollBarEnabled(show);
        this.layoutContainer.setVerticalScrollBarEnabled(show);
    }

    public final void preloadPage(PageDirection direction) {
        this.preload(direction);
    }

    public final void loadPage() {
        this.load();
    }

    public final void startPage() {
        this.start();
    }

    public final void pausePage() {
        this.pause();
    }

    public final void unloadPage(PageDirection direction) {
        this.unload(direction);
    }

    public final void destroyPage() {
        this.destroy();
    }
}
