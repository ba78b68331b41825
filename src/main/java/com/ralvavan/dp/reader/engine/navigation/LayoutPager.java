package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

/**
 * One screen of a {@link Pager}, driven by the pager through its life cycle: preload when it comes
 * near, load and start when it is shown, pause, unload when it goes away.
 */
public interface LayoutPager {

    /**
     * Life cycle states of a screen.
     */
    final class ComponentStateType {
        /**
         * A screen moves through these values in rising order as it is preloaded, loaded, started,
         * unloaded and destroyed.
         */
        public static final int CREATED = 0;
        public static final int BOUND = 1;
        public static final int ATTACHED = 2;
        public static final int LOADED = 3;
        public static final int IDLE = 4;
        public static final int DETACHED = 5;
        public static final int UNLOADED = 6;
        public static final int DESTROYED = 7;
    }

    /**
     * Told when the screen's layout has loaded.
     */
    interface ScrollPermitListener {
        /**
         * Called at the end of load(), once the state already reads LOADED.
         */
        void onLayoutLoaded();
    }

    int getPagerIndex();

    void setPagerIndex(int index);

    void initBounds(Constants.Rect parentBounds);

    /**
     * @return The inner pager of this screen, or null when it has none.
     */
    Pager getPager();

    /**
     * The direction is that of the page turn bringing the screen near or taking it away.
     */
    void preload(PageDirection pageDirection);

    void unload(PageDirection pageDirection);

    void load();

    void start();

    void pause();

    void resume();

    void stop();

    void destroy();

    LayoutContainer getLayoutContainer();

    int getComponentStateType();

    void layoutInPager(Pager parent, int position, int x, int y, int destWidth, int destHeight, int offsetX, int offsetY);

    void setFactorScale(double scale);

    void setLayoutPagerLoadListener(ScrollPermitListener listener);
}
