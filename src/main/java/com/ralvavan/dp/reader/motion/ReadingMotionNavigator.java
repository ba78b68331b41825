package com.ralvavan.dp.reader.motion;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

import java.util.List;

/**
 * Guided navigation: moves the reader's current page to a rect (a scene or one of the page's
 * reading motions, in order), zooms it, and tells its listeners where it stands.
 */
public final class ReadingMotionNavigator {

    /**
     * Duration of a move, in milliseconds.
     */
    private static final long DURATION = 500;

    /**
     * Created by the first getInstance, under the class lock; all callers share this one
     * navigator.
     */
    private static ReadingMotionNavigator instance;

    /**
     * While null, moves and zooms do nothing, and stop only clears navigating.
     */
    public ReaderView rootView;

    public ReadingMotionNavigationListener navigationListener;

    /**
     * Gets the same state as navigationListener, right after it.
     */
    public ReadingMotionNavigationListener reflowNavigationListener;

    /**
     * True while a move runs.
     */
    public boolean navigating;

    /**
     * The reading motion shown on the current page, or -1.
     */
    private int motionIndex = -1;

    /**
     * The container that motionIndex belongs to. When the reader's current container is a
     * different one, the index restarts at -1.
     */
    private LayoutContainer motionContainer;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            ReadingMotionNavigator.this.setNavigating(false);
        }
    };

    private ReadingMotionNavigator() {
    }

    public static synchronized ReadingMotionNavigator getInstance() {
        if (instance == null) {
            instance = new ReadingMotionNavigator();
        }
        return instance;
    }

    /**
     * Moves the current page so that a rect, relative to the page, fills the reader.
     */
    public void goToRect(Constants.Rect rect) {
        if (this.rootView == null || rect == null) {
            return;
        }
        // A pending end from an earlier move goes first, or it would clear navigating in the
        // middle of this move.
        this.handler.removeCallbacks(this.endRunnable);
        this.setNavigating(true);
        this.rootView.animateToRect(rect, DURATION);
        // navigating ends DURATION after the start, by time, not when the animation finishes.
        this.handler.postDelayed(this.endRunnable, DURATION);
    }

    /**
     * Stops a move in progress.
     */
    public void stop() {
        this.handler.removeCallbacks(this.endRunnable);
        if (this.navigating && this.rootView != null) {
            this.rootView.getCurrentLayoutContainer().getAnimationsManager().cancelScrollAnimation();
        }
        this.setNavigating(false);
    }

    /**
     * Moves to the page's next reading motion.
     */
    public void goToNextMotion() {
        this.goToMotion(1);
    }

    public void goToPreviousMotion() {
        this.goToMotion(-1);
    }

    private void goToMotion(int step) {
        // Must run before motionIndex is read: on a new page it resets the index, so the first
        // next goes to motion 0.
        List<ReadingMotion> motions = this.getMotions();
        int index = this.motionIndex + step;
        // Past either end nothing moves and the index stays where it was.
        if (motions == null || index < 0 || index >= motions.size()) {
            return;
        }
        this.motionIndex = index;
        this.goToRect(motions.get(index).getFrame());
    }

    public void zoomIn() {
        this.zoom(2.0);
    }

    public void zoomOut() {
        this.zoom(0.5);
    }

    /**
     * Zooms the current page around the middle of the reader, within its zoom range.
     */
    private void zoom(double factor) {
        if (this.rootView == null) {
            return;
        }
        LayoutContainer container = this.rootView.getCurrentLayoutContainer();
        // Kept between 1 and zoomMax. With zoomMax 3 and scale 2, zoomIn gives 3, not 4; at 1.5,
        // zoomOut gives 1, not 0.75.
        double scale = Math.max(1.0, Math.min(container.getScale() * factor, container.getZoomMax()));
        double ratio = scale / container.getScale();
        Constants.Rect parent = container.getParentBounds();
        Constants.Rect bounds = container.getBounds();
        double cx = parent.size.width / 2;
        double cy = parent.size.height / 2;
        // Keeps the middle of the reader still: with cx 400, origin x 0 and ratio 2, the new x is
        // 400 - 400 * 2 = -400.
        container.getAnimationsManager().animateTo((float) (cx - (cx - bounds.origin.x) * ratio),
                (float) (cy - (cy - bounds.origin.y) * ratio), (float) scale, false);
        // Reports the target scale, since the animation has only just started.
        this.notifyState(scale);
    }

    /**
     * The reading motions of the current page; a new page starts before its first motion.
     */
    private List<ReadingMotion> getMotions() {
        if (this.rootView == null) {
            return null;
        }
        LayoutContainer container = this.rootView.getCurrentLayoutContainer();
        if (container != this.motionContainer) {
            this.motionContainer = container;
            this.motionIndex = -1;
        }
        return container == null ? null : container.getReadingMotionDetector().motions;
    }

    private void setNavigating(boolean navigating) {
        this.navigating = navigating;
        if (!navigating && this.rootView != null) {
            this.notifyState(this.rootView.getCurrentLayoutContainer().getScale());
        }
    }

    private void notifyState(double scale) {
        List<ReadingMotion> motions = this.getMotions();
        int count = motions == null ? 0 : motions.size();
        // Before the first motion (-1) there is no previous one, and there is a next one whenever
        // the page has motions.
        boolean hasPrevious = this.motionIndex > 0;
        boolean hasNext = this.motionIndex + 1 < count;
        boolean canZoomIn = scale < this.rootView.getCurrentLayoutContainer().getZoomMax();
        boolean canZoomOut = scale > 1.0;
        if (this.navigationListener != null) {
            this.navigationListener.onReadingMotionNavigationStateChanged(hasPrevious, hasNext, canZoomIn, canZoomOut);
        }
        if (this.reflowNavigationListener != null) {
            this.reflowNavigationListener.onReadingMotionNavigationStateChanged(hasPrevious, hasNext, canZoomIn, canZoomOut);
        }
    }
}
