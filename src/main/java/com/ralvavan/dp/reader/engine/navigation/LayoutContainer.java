package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.motion.MotionDispatcher;
import com.ralvavan.dp.reader.motion.MotionHandler;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the layout elements of one page (or spread) and lets the user zoom and pan it. The content
 * is the page scaled by the screen-fit scale times the zoom scale; {@link #getBounds()} is its
 * rect in the container, whose origin is zero or negative once the content is larger than the
 * container.
 */
public class LayoutContainer extends FrameLayout {

    /**
     * Told, through the DispatchListenersManager, when the elements of a container are created and
     * when they have loaded.
     */
    public interface LayoutElementsListener {
        void onFinishedLECreated(LayoutContainer layoutContainer,
                List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLELoading(LayoutContainer layoutContainer,
                List<LayoutElement<? extends LayoutElementDescription>> layoutElements);
    }

    /**
     * The same notifications, registered by the popups.
     */
    public interface LayoutListener extends LayoutElementsListener {
    }

    /**
     * Told, through the DispatchListenersManager, when the user starts and ends touching a page.
     */
    public interface InteractionListener {
        void onInteractionStarted();

        /**
         * The index is the spread page under the centre when the interaction ended, or 0 outside
         * spreads.
         */
        void onInteractionEnded(int index);

        void notifyPageChanged();
    }

    /**
     * Told by this container only (sub-layouts).
     */
    public interface OnElementsLoadedListener {
        void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<?>> layoutElements);

        void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<?>> layoutElements);
    }

    /**
     * Told whether the content can still be scrolled in each direction.
     */
    public interface OnScrollPermitListener {
        void onHorizontalBackwardPermit(boolean permitted);

        void onVerticalBackwardPermit(boolean permitted);

        void onHorizontalForwardPermit(boolean permitted);

        void onVerticalForwardPermit(boolean permitted);
    }

    /**
     * The page shown.
     */
    public Page currentPage;

    /**
     * True once the elements have loaded.
     */
    public boolean layoutElementsLoaded;

    /**
     * A container whose scrolls follow this one's (set by the sub-layout link action).
     */
    public LayoutContainer boundLayoutContainer;

    /**
     * When set, told instead of the registered listeners (the reader's own pages).
     */
    public LayoutElementsListener layoutElementsListener;

    /**
     * When set, this is told instead of the InteractionListeners dispatched through the manager.
     */
    public InteractionListener interactionListener;

    /**
     * Keyed by description id, in creation order. A later element with the same id replaces the
     * earlier one here, but both stay in elements.
     */
    protected final Map<String, LayoutElement<?>> children = new LinkedHashMap<String, LayoutElement<?>>();

    /**
     * Every created element, backgrounds first. This is also the order in which the views are
     * added and drawn.
     */
    private final List<LayoutElement<? extends LayoutElementDescription>> elements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();

    private final CopyOnWriteArrayList<OnElementsLoadedListener> elementsLoadedListeners = new CopyOnWriteArrayList<OnElementsLoadedListener>();

    private OnScrollPermitListener scrollPermitListener;

    protected final Constants.Rect bounds = new Constants.Rect();

    protected final Constants.Rect parentBounds = new Constants.Rect();

    private final Constants.Rect parentBoundsInScreen = new Constants.Rect();

    protected double scale = 1.0;

    /**
     * The total scale the elements were last sized for.
     */
    private double elementsScale;

    private boolean zoomEnabled = true;

    private boolean interacting;

    /**
     * True while the page is shown: between start and pause.
     */
    private boolean started;

    /**
     * Pixels taken off the bottom of the on-screen rect.
     */
    private int bottomOffset;

    private final AnimationsManager animationsManager;

    private final GestureHandler eventWellListener;

    private final MotionDispatcher readingMotionDetector = new MotionDispatcher();

    /**
     * Hands a reading motion found under a gesture to the detector's listeners.
     */
    private final MotionHandler reflowDetector = new MotionHandler() {

        @Override
        public void handleReadingMotion(LayoutContainer container, ReadingMotion motion, Constants.Point point,
                GestureHandler.GestureType gesture) {
            // The index is the motion's place in the page's list, or -1 when it is not there.
            container.readingMotionDetector.dispatch(container, point,
                    container.readingMotionDetector.motions.indexOf(motion), 0, motion, true);
        }
    };

    public LayoutContainer(Context context) {
        super(context);
        this.animationsManager = new AnimationsManager(this);
        this.eventWellListener = this.createGestureHandler();
        this.readingMotionDetector.container = this;
        this.setClipChildren(true);
    }


    /**
     * The gesture handler that zooms and pans this container.
     */
    protected GestureHandler createGestureHandler() {
        return new NavigationGestureHandler(this);
    }

    /**
     * Replaces the reading motions with the new page's. Elements are only created by preload().
     */
    public final void setPage(Page page) {
        this.currentPage = page;
        this.readingMotionDetector.motions.clear();
        if (page != null) {
            this.readingMotionDetector.motions.addAll(page.getReadingMotions());
        }
    }

    public final Page getPageModel() {
        return this.currentPage;
    }

    public final Constants.Size getPageModelSize() {
        // Needs a page to be set.
        return this.currentPage.getSize();
    }

    public final GestureHandler getEventWellListener() {
        return this.eventWellListener;
    }

    public final AnimationsManager getAnimationsManager() {
        return this.animationsManager;
    }

    public final MotionDispatcher getReadingMotionDetector() {
        return this.readingMotionDetector;
    }

    public final MotionHandler getReflowDetector() {
        return this.reflowDetector;
    }

    /**
     * The page's reading motion whose frame (relative to the page, 0 to 1) holds a point on the
     * screen, or null.
     */
    public final ReadingMotion getReadingMotionAt(Constants.Point point) {
        // Empty content has no relative position, and this check also avoids dividing by zero.
        if (this.bounds.size.width <= 0 || this.bounds.size.height <= 0) {
            return null;
        }
        Constants.Rect screen = this.getParentBoundsInScreenUpdate();
        // For example, with the screen origin at (0, 100), content at (-200, 0) sized 2000 x 1000,
        // and a point at (300, 600), the result is ((300 + 200) / 2000, 500 / 1000) = (0.25, 0.5).
        Constants.Point relative = new Constants.Point(
                (float) ((point.x - screen.origin.x - this.bounds.origin.x) / this.bounds.size.width),
                (float) ((point.y - screen.origin.y - this.bounds.origin.y) / this.bounds.size.height));
        // When frames overlap, the first motion in page order wins.
        for (ReadingMotion motion : this.readingMotionDetector.motions) {
            if (motion.getFrame() != null && motion.getFrame().contains(relative)) {
                return motion;
            }
        }
        return null;
    }

    public final void addElementsLoadedListener(OnElementsLoadedListener listener) {
        // Adding the same listener again is ignored.
        this.elementsLoadedListeners.addIfAbsent(listener);
    }

    public final void setOnLayoutContainerScrollPermit(OnScrollPermitListener listener) {
        this.scrollPermitListener = listener;
        // Told at once, so the listener starts from the current state.
        this.notifyScrollPermits();
    }

    // elements life cycle

    /**
     * Creates the elements of the page (backgrounds first) and sizes them.
     */
    public void preload() {
        // Runs once per page. destroy() clears the elements so it can run again.
        if (this.currentPage == null || !this.elements.isEmpty()) {
            return;
        }
        List<LayoutElementDescription> descriptions = new ArrayList<LayoutElementDescription>();
        for (Object background : this.currentPage.getBackgroundElements()) {
            // Each background must be a LayoutElementDescription, or the cast throws.
            descriptions.add((LayoutElementDescription) background);
        }
        descriptions.addAll(this.currentPage.getLayoutElements());

        for (LayoutElementDescription description : descriptions) {
            LayoutElement<? extends LayoutElementDescription> element = LayoutElementRegistry.createElement(description,
                    this.getContext());
            // Descriptions the registry cannot build are skipped.
            if (element == null) {
                continue;
            }
            element.setLayoutContainerParent(this);
            this.elements.add(element);
            this.children.put(description.getID(), element);
            this.addView(element);
        }
        // Zeroing the scale makes fitToParent size the new elements even when the scale did not
        // change.
        this.elementsScale = 0;
        this.fitToParent();
        for (LayoutElement<?> element : this.elements) {
            // Each element is preloaded only after initBounds has sized it.
            element.preload();
        }

        this.notifyElements(true);
        for (OnElementsLoadedListener listener : this.elementsLoadedListeners) {
            listener.onFinishedLECreated(this, new ArrayList<LayoutElement<?>>(this.elements));
        }
    }

    public void load() {
        // Runs once, until unload() clears the flag.
        if (this.layoutElementsLoaded || this.currentPage == null) {
            return;
        }
        for (LayoutElement<?> element : this.elements) {
            element.load();
        }
        this.layoutElementsLoaded = true;
        // Counts every created element.
        this.currentPage.getStatus().setNbLELoaded(this.elements.size());

        this.notifyElements(false);
        for (OnElementsLoadedListener listener : this.elementsLoadedListeners) {
            listener.onFinishedLELoading(this, new ArrayList<LayoutElement<?>>(this.elements));
        }
        this.notifyScrollPermits();
    }

    /**
     * Tells the direct listener, or else every registered one, that the elements were created or
     * loaded; the popups' listeners are always told.
     */
    private void notifyElements(final boolean created) {
        // One snapshot is shared by every listener told below.
        final List<LayoutElement<? extends LayoutElementDescription>> list = this.getLayoutElements();
        if (this.layoutElementsListener != null) {
            if (created) {
                this.layoutElementsListener.onFinishedLECreated(this, list);
            } else {
                this.layoutElementsListener.onFinishedLELoading(this, list);
            }
        } else {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutElementsListener>(LayoutElementsListener.class) {
                @Override
                public void dispatch(LayoutElementsListener listener) {
                    if (created) {
                        listener.onFinishedLECreated(LayoutContainer.this, list);
                    } else {
                        listener.onFinishedLELoading(LayoutContainer.this, list);
                    }
                }
            });
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutListener>(LayoutListener.class) {
            @Override
            public void dispatch(LayoutListener listener) {
                if (created) {
                    listener.onFinishedLECreated(LayoutContainer.this, list);
                } else {
                    listener.onFinishedLELoading(LayoutContainer.this, list);
                }
            }
        });
    }

    public void start() {
        for (LayoutElement<?> element : this.elements) {
            element.start();
        }
        // Set after the elements start, so layouts from now on also refresh the visible area.
        this.started = true;
        this.refreshVisibleArea();
    }

    public void pause() {
        // Nothing of a page that is not shown is in view.
        this.started = false;
        this.showVisibleArea(new Constants.Rect(), new Constants.Rect());
        // Elements are paused only after being told about the empty area above.
        for (LayoutElement<?> element : this.elements) {
            element.pause();
        }
    }

    public void unload() {
        // Cancelled first, so no running animation lays out elements that are being unloaded.
        this.animationsManager.cancelAll();
        for (LayoutElement<?> element : this.elements) {
            element.unload();
        }
        // The elements stay created, so load() can run again.
        this.layoutElementsLoaded = false;
    }

    public void destroy() {
        this.unload();
        for (LayoutElement<?> element : this.elements) {
            element.destroy();
        }
        this.elements.clear();
        this.children.clear();
        this.removeAllViews();
    }

    public final List<LayoutElement<? extends LayoutElementDescription>> getLayoutElements() {
        return new ArrayList<LayoutElement<? extends LayoutElementDescription>>(this.elements);
    }

    public final Map<String, LayoutElement<?>> getChildrenCollection() {
        // The live map, unlike getLayoutElements(), which returns a copy.
        return this.children;
    }

    // geometry

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real size change refits the content.
        if (this.parentBounds.size.width != w || this.parentBounds.size.height != h) {
            this.setViewportRect(new Constants.Rect(0, 0, w, h));
            // The elements were sized again within a layout pass, which lays them out at the sizes it
            // measured before: they are measured in the next one.
            this.post(new Runnable() {
                @Override
                public void run() {
                    LayoutContainer.this.requestLayout();
                }
            });
        }
    }

    /**
     * Sets the area in which the content is shown and fits the content to it.
     */
    public final void setViewportRect(Constants.Rect rect) {
        // The values are copied, so later changes to the caller's rect have no effect here.
        this.parentBounds.origin.x = rect.origin.x;
        this.parentBounds.origin.y = rect.origin.y;
        this.parentBounds.size.width = rect.size.width;
        this.parentBounds.size.height = rect.size.height;
        this.fitToParent();
    }

    public final void setBounds(Constants.Rect rect) {
        this.setViewportRect(rect);
    }

    public final Constants.Rect getBounds() {
        return this.bounds;
    }

    public final Constants.Rect getParentBounds() {
        return this.parentBounds;
    }

    public final Constants.Rect getBoundsWithoutPadding() {
        return new Constants.Rect(this.getPaddingLeft(), this.getPaddingTop(),
                this.parentBounds.size.width - this.getPaddingLeft() - this.getPaddingRight(),
                this.parentBounds.size.height - this.getPaddingTop() - this.getPaddingBottom());
    }

    /**
     * The container's rect on the screen, read again at each call.
     */
    public final Constants.Rect getParentBoundsInScreenUpdate() {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        this.parentBoundsInScreen.origin.x = location[0];
        this.parentBoundsInScreen.origin.y = location[1];
        this.parentBoundsInScreen.size.width = this.getWidth();
        // The bottom offset shortens the height only, never the origin.
        this.parentBoundsInScreen.size.height = this.getHeight() - this.bottomOffset;
        return this.parentBoundsInScreen;
    }

    public final void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    /**
     * Scale at which one page of the content fits in the container.
     */
    public final double getScreenFitScale() {
        // Returns 1 when nothing can be measured, so callers never divide by zero.
        if (this.currentPage == null || this.parentBounds.size.width <= 0 || this.parentBounds.size.height <= 0) {
            return 1.0;
        }
        Constants.Size size = this.getFitPageSize();
        if (size.width <= 0 || size.height <= 0) {
            return 1.0;
        }
        // For example, a 1000 x 800 container and a 500 x 500 page give min(2, 1.6) = 1.6.
        return Math.min(this.parentBounds.size.width / size.width, this.parentBounds.size.height / size.height);
    }

    private Constants.Size getFitPageSize() {
        // A spread fits by its first page, so at scale 1 one page fills the container and the rest
        // of the spread lies beside it.
        if (this.currentPage instanceof Spread && !((Spread) this.currentPage).getPages().isEmpty()) {
            return ((Spread) this.currentPage).getPages().get(0).getSize();
        }
        return this.currentPage.getSize();
    }

    public final double getScale() {
        return this.scale;
    }

    public final double getZoomMax() {
        // Never below 1, so the fit scale is always allowed.
        return this.currentPage == null ? 1.0 : Math.max(1.0, this.currentPage.getReaderSettings().getZoomMax());
    }

    public final boolean isZoomEnabled() {
        return this.zoomEnabled;
    }

    public final void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * Limits a scale change so that the result stays between the fit and twice the maximum.
     */
    public final double clampScaleFactor(double factor) {
        // For example, scale 2 with zoom max 3 and factor 4 gives a target of min(8, 6) = 6 and
        // returns 3. Scale 1.2 with factor 0.5 gives a target of 1 and returns about 0.833.
        double target = Math.max(1.0, Math.min(this.scale * factor, this.getZoomMax() * 2));
        return target / this.scale;
    }

    /**
     * Scales the content around a focus point given in container coordinates.
     *
     * @return Whether the scale changed.
     */
    public final boolean applyScale(float focusX, float focusY, float factor, boolean clamp) {
        // An unclamped pinch can go below 1 or above the maximum; back() returns it to range.
        double newScale = this.scale * (clamp ? this.clampScaleFactor(factor) : factor);
        // Tiny changes are ignored and leave the position untouched.
        if (Math.abs(newScale - this.scale) < 1e-6) {
            return false;
        }
        double ratio = newScale / this.scale;
        // Keeps the content point under the focus fixed. Focus 500 with origin -100 and ratio 2
        // gives 500 - 600 x 2 = -700, so content offset 1200 sits at 500 again.
        double x = focusX - (focusX - this.bounds.origin.x) * ratio;
        double y = focusY - (focusY - this.bounds.origin.y) * ratio;
        this.scale = newScale;
        this.layoutContent(x, y);
        return true;
    }

    /**
     * Places the content at a scale with its origin at (x, y), clamped to the container.
     */
    public final void setScaleAndPosition(double newScale, double x, double y) {
        // The scale is not clamped; only the position is.
        this.scale = newScale;
        this.layoutContent(x, y);
    }

    /**
     * Back to the allowed zoom range after a pinch went beyond it.
     */
    public final void back() {
        if (this.scale < 1.0) {
            this.animationsManager.animateTo(0, 0, 1.0f, false);
        } else if (this.scale > this.getZoomMax()) {
            // Zooms down to the maximum, keeping the content point at the container's centre in
            // place.
            double ratio = this.getZoomMax() / this.scale;
            float cx = (float) (this.parentBounds.size.width / 2);
            float cy = (float) (this.parentBounds.size.height / 2);
            this.animationsManager.animateTo((float) (cx - (cx - this.bounds.origin.x) * ratio),
                    (float) (cy - (cy - this.bounds.origin.y) * ratio), (float) this.getZoomMax(), false);
        }
    }

    public final void updateZoomBounds() {
        // Clamps the current position again after the zoom range or the size changed.
        this.layoutContent(this.bounds.origin.x, this.bounds.origin.y);
    }

    public final void resetLayout() {
        this.animationsManager.cancelAll();
        this.scale = 1.0;
        this.layoutContent(0, 0);
    }

    private void fitToParent() {
        this.layoutContent(this.bounds.origin.x, this.bounds.origin.y);
    }

    /**
     * Sizes the content for the current scale, clamps its position and lays out the elements.
     */
    protected final void layoutContent(double x, double y) {
        if (this.currentPage == null) {
            return;
        }
        // The content size is the page size times the fit scale times the zoom.
        double total = this.getScreenFitScale() * this.scale;
        this.bounds.size.width = this.currentPage.getSize().width * total;
        this.bounds.size.height = this.currentPage.getSize().height * total;
        this.bounds.origin.x = this.clamp(x, this.bounds.size.width, this.parentBounds.size.width);
        this.bounds.origin.y = this.clamp(y, this.bounds.size.height, this.parentBounds.size.height);
        // The elements keep their content positions; scrolling the view moves them. A positive
        // origin (centred content) scrolls by a negative amount.
        this.scrollTo((int) Math.round(-this.bounds.origin.x), (int) Math.round(-this.bounds.origin.y));
        // An exact comparison. A zeroed elementsScale forces a resize.
        if (total != this.elementsScale) {
            // Elements are sized again only when the scale changed; a scroll just moves them.
            this.elementsScale = total;
            for (LayoutElement<?> element : this.elements) {
                element.initBounds();
            }
        }
        this.notifyScrollPermits();
        // Only a shown page updates the visible area, so a hidden page's markers run no actions.
        if (this.started) {
            this.refreshVisibleArea();
        }
    }

    /**
     * Content smaller than the container is centred; larger content covers it.
     */
    private double clamp(double position, double contentSize, double parentSize) {
        if (contentSize <= parentSize) {
            // For example, content 800 in a parent of 1000 sits at 100. Content 2000 in 1000 keeps
            // its origin between -1000 and 0.
            return (parentSize - contentSize) / 2;
        }
        return Math.max(parentSize - contentSize, Math.min(0, position));
    }

    // scrolling

    public final boolean canScroll(GestureHandler.Direction direction) {
        switch (direction) {
            // The direction is the one the content can still move: Left means content remains past
            // the right edge. A 0.5 pixel margin absorbs rounding.
            case Left:
                return this.bounds.origin.x + this.bounds.size.width > this.parentBounds.size.width + 0.5;
            case Right:
                return this.bounds.origin.x < -0.5;
            case Top:
                return this.bounds.origin.y + this.bounds.size.height > this.parentBounds.size.height + 0.5;
            case Bottom:
                return this.bounds.origin.y < -0.5;
            default:
                return false;
        }
    }

    /**
     * @param distance The scroll distance, positive when the finger moves left.
     * @return Whether the content moved.
     */
    public final boolean scrollHorizontally(float distance) {
        double old = this.bounds.origin.x;
        // A positive distance moves the content left.
        this.layoutContent(old - distance, this.bounds.origin.y);
        // The bound container receives this origin and clamps it to its own size.
        this.followBound();
        // Returns false at an edge, where the clamp holds the origin still.
        return Math.abs(this.bounds.origin.x - old) > 0.01;
    }

    public final boolean scrollVertically(float distance) {
        double old = this.bounds.origin.y;
        this.layoutContent(this.bounds.origin.x, old - distance);
        this.followBound();
        return Math.abs(this.bounds.origin.y - old) > 0.01;
    }

    public final void scrollToX(float x) {
        this.layoutContent(x, this.bounds.origin.y);
    }

    public final void scrollToY(int y) {
        this.layoutContent(this.bounds.origin.x, y);
    }

    private void followBound() {
        if (this.boundLayoutContainer != null && this.boundLayoutContainer != this) {
            this.boundLayoutContainer.layoutContent(this.bounds.origin.x, this.bounds.origin.y);
        }
    }

    /**
     * After a scroll at fit scale, a spread snaps to the page nearest the centre when the reader
     * settings ask for it.
     */
    public final void settleScroll(GestureHandler.Direction direction) {
        // Snaps only at fit scale or below, and only when no animation is running.
        if (this.currentPage instanceof Spread && this.scale <= 1.0
                && this.currentPage.getReaderSettings().isSnapActivated() && !this.animationsManager.isAnimating()) {
            this.scrollToPageInSpread(this.getCurrentPageIndexInSpread(), null, true);
        }
    }

    public final boolean isContinuousScrollEnabled() {
        // Needs a page to be set.
        return !this.currentPage.getReaderSettings().isSnapActivated();
    }

    public final boolean isPageBoundsRestricted() {
        return this.currentPage instanceof Spread && this.scale <= 1.0;
    }

    /**
     * Only a sub-layout hands its flings to its animations manager's delegate.
     */
    public boolean isFlingDelegated() {
        return false;
    }

    /**
     * Index of the spread's page under the centre of the container; 0 outside spreads.
     */
    public final int getCurrentPageIndexInSpread() {
        if (!(this.currentPage instanceof Spread)) {
            return 0;
        }
        Spread spread = (Spread) this.currentPage;
        double total = this.getScreenFitScale() * this.scale;
        // The centre in page units. For example, width 1000, origin -1000 and total 1 give 1500,
        // which falls on a page starting at 1000.
        double centre = (this.parentBounds.size.width / 2 - this.bounds.origin.x) / total;
        int index = 0;
        // The last page whose left edge is at or before the centre; with ascending positions, that
        // is the page holding the centre.
        for (int i = 0; i < spread.getPages().size(); i++) {
            if (centre >= spread.getXPositionForPage(i)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Index of the spread page that holds the centre of a rect given in content coordinates.
     */
    public final int getPageIndexInSpread(Constants.Rect rect, Page page) {
        if (!(page instanceof Spread)) {
            // Returns -1 for a page that is not a spread, unlike the 0 of
            // getCurrentPageIndexInSpread. It is also -1 when the centre lies left of every page.
            return -1;
        }
        Spread spread = (Spread) page;
        double total = this.getScreenFitScale() * this.scale;
        double centre = (rect.origin.x + rect.size.width / 2) / total;
        int index = -1;
        for (int i = 0; i < spread.getPages().size(); i++) {
            if (centre >= spread.getXPositionForPage(i)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Rect of a page of the spread relative to the spread (0 to 1 on each side).
     */
    public final Constants.Rect getPageRect(int indexInSpread) {
        Constants.Size size = this.currentPage.getSize();
        if (!(this.currentPage instanceof Spread)) {
            return new Constants.Rect(0, 0, 1, 1);
        }
        Page page = ((Spread) this.currentPage).getPages().get(indexInSpread);
        // For example, a 2000 x 1400 spread with a second page at 1000 sized 1000 x 1400 gives
        // (0.5, 0, 0.5, 1).
        return new Constants.Rect(((Spread) this.currentPage).getXPositionForPage(indexInSpread) / size.width, 0,
                page.getSize().width / size.width, page.getSize().height / size.height);
    }

    public final Constants.Rect getRelativeCurrentPageBoundsInSpread() {
        return this.getPageRect(this.getCurrentPageIndexInSpread());
    }

    /**
     * Moves to a page of the spread at fit scale.
     */
    public final void scrollToPageInSpread(int indexInSpread, AnimationMultiple.AnimationMultipleListener listener,
            boolean animate) {
        if (!(this.currentPage instanceof Spread)) {
            return;
        }
        Spread spread = (Spread) this.currentPage;
        // An index outside the spread is clamped to its first or last page.
        int index = Math.max(0, Math.min(indexInSpread, spread.getPages().size() - 1));
        double total = this.getScreenFitScale();
        // At fit scale, this puts the page's left edge at the container's left.
        float x = (float) (-spread.getXPositionForPage(index) * total);
        // Replaces the manager's listener for later animations too, even when the listener is
        // null.
        this.animationsManager.setAnimationListener(listener);
        if (animate) {
            this.animationsManager.animateTo(x, (float) this.bounds.origin.y, 1.0f, false);
        } else {
            // Without animation the zoom becomes 1 at once and the listener hears Ended
            // synchronously.
            this.scale = 1.0;
            this.layoutContent(x, this.bounds.origin.y);
            if (listener != null) {
                listener.onAnimationMultipleEnded(this.animationsManager);
            }
        }
    }

    /**
     * Brings the element named by the anchor to the top left of the container.
     */
    public final void scrollToAnchor(String anchorName) {
        LayoutElement<?> element = this.children.get(anchorName);
        if (element != null) {
            // The position is clamped, so an element near the end of the content stops short of
            // the top left.
            this.layoutContent(-element.getBounds().origin.x, -element.getBounds().origin.y);
        }
    }

    // interaction

    public final void startInteraction() {
        // Only the first start notifies, and a direct listener replaces the dispatch.
        if (!this.interacting) {
            this.interacting = true;
            if (this.interactionListener != null) {
                this.interactionListener.onInteractionStarted();
                return;
            }
            DispatchListenersManager.getInstance().perform(new DispatchEvent<InteractionListener>(InteractionListener.class) {
                @Override
                public void dispatch(InteractionListener listener) {
                    listener.onInteractionStarted();
                }
            });
        }
    }

    public final void endInteraction() {
        if (this.interacting) {
            this.interacting = false;
            // The index is read once, when the interaction ends.
            final int index = this.getCurrentPageIndexInSpread();
            if (this.interactionListener != null) {
                this.interactionListener.onInteractionEnded(index);
                this.interactionListener.notifyPageChanged();
                return;
            }
            DispatchListenersManager.getInstance().perform(new DispatchEvent<InteractionListener>(InteractionListener.class) {
                @Override
                public void dispatch(InteractionListener listener) {
                    listener.onInteractionEnded(index);
                    listener.notifyPageChanged();
                }
            });
        }
    }

    /**
     * Lets the elements see the visible part of the content again.
     */
    public final void refreshVisibleArea() {
        // The visible rect is in content coordinates. It has a negative origin while the content
        // is centred.
        this.showVisibleArea(new Constants.Rect(-this.bounds.origin.x, -this.bounds.origin.y,
                this.parentBounds.size.width, this.parentBounds.size.height), this.parentBounds);
        this.invalidate();
    }

    /**
     * Tells the elements the part of the content in view (its origin in the content) and the size of
     * the area that shows it; a marker whose area comes into view runs its actions, one whose area
     * goes out of view its leave actions.
     */
    private void showVisibleArea(Constants.Rect visible, Constants.Rect parent) {
        for (LayoutElement<?> element : this.elements) {
            // A marker runs its actions only when its in-view state flips.
            boolean wasInView = element instanceof LEMarker && ((LEMarker) element).hasVisibleArea();
            element.onParentVisibleRectChange(visible, parent);
            if (element instanceof LEMarker && ((LEMarker) element).hasVisibleArea() != wasInView) {
                if (wasInView) {
                    ((LEMarker) element).performOnLeaveActions();
                } else {
                    ((LEMarker) element).performAllActions();
                }
            }
        }
    }

    public void notifyGestureBegan(GestureHandler.GestureType gesture, GestureHandler.Direction direction,
            Constants.Point position) {
    }

    public void notifyGestureEnded(GestureHandler.GestureType gesture, GestureHandler.Direction direction) {
        this.notifyScrollPermits();
    }

    public final void finishGesture(GestureHandler.GestureType gesture) {
        // A touch up during an animation leaves the interaction open until the animation's end
        // notification closes it.
        if (gesture == GestureHandler.GestureType.TouchUp && !this.animationsManager.isAnimating()) {
            this.endInteraction();
        }
    }

    private void notifyScrollPermits() {
        OnScrollPermitListener listener = this.scrollPermitListener;
        if (listener != null) {
            // Backward means the content can move right or down, that is, its origin is below 0.
            listener.onHorizontalBackwardPermit(this.canScroll(GestureHandler.Direction.Right));
            listener.onHorizontalForwardPermit(this.canScroll(GestureHandler.Direction.Left));
            listener.onVerticalBackwardPermit(this.canScroll(GestureHandler.Direction.Bottom));
            listener.onVerticalForwardPermit(this.canScroll(GestureHandler.Direction.Top));
        }
    }
}
