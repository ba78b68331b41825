package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.widget.pager.gesture.PagerGesture;

/**
 * Lays its children out as screens in a row (orientation 0) or a column (1), one screen the size
 * of the layout, and scrolls from screen to screen. Reversed (right-to-left) screens are laid out
 * towards negative positions, so scroll offsets run negative.
 */
public class PagerLayout extends ViewGroup {

    /**
     * Told each time the layout settles on a screen.
     */
    public interface OnPageChangeListener {
        void notifyPageChanged();
    }

    /**
     * True for right-to-left (or bottom-to-top) reading.
     */
    public boolean reversed;

    /**
     * True while a programmatic scroll or fade runs.
     */
    public boolean animating;

    protected int orientation;

    protected int currentScreen;

    protected int marginViews;

    private boolean fullScreen = true;

    private boolean activatedDefaultTouchEvent = true;

    protected OnPageChangeListener onPageChangeListener;

    private final Scroller scroller;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int targetScreen;

    private GestureHandler targetGesture;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            PagerLayout.this.computeScrollStep();
        }
    };

    public PagerLayout(Context context) {
        super(context);
        this.scroller = new Scroller(context, new DecelerateInterpolator());
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        this.requestLayout();
    }

    public final boolean isFullScreen() {
        return this.fullScreen;
    }

    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public final void setActivatedDefaultTouchEvent(boolean activated) {
        this.activatedDefaultTouchEvent = activated;
    }

    public final void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setMarginViews(int margin) {
        this.marginViews = margin;
        this.requestLayout();
    }

    public final Scroller getScroller() {
        return this.scroller;
    }

    public final int getCurrentScreen() {
        return this.currentScreen;
    }

    /**
     * Distance between two screens along the orientation.
     */
    protected final int getStride() {
        // Example: width 1080 and margin 20 give a stride of 1100. Before the first layout the
        // size is 0, so the stride is only the margin.
        return (this.orientation == 0 ? this.getWidth() : this.getHeight()) + this.marginViews;
    }

    /**
     * Scroll offset at which a screen is shown.
     */
    public final int getScreenOffset(int screen) {
        int offset = screen * this.getStride();
        // Example: screen 3 at stride 1100 is at 3300, or at -3300 in reversed reading.
        return this.reversed ? -offset : offset;
    }

    /**
     * The range of scroll offsets: from 0 to the offset of the last screen.
     */
    public final Rect getScrollBounds() {
        // With no children the last offset is 0. In reversed reading it is negative, so right (or
        // bottom) is below left (or top); users of the bounds take min and max.
        int last = this.getScreenOffset(Math.max(0, this.getChildCount() - 1));
        return this.orientation == 0 ? new Rect(0, 0, last, 0) : new Rect(0, 0, 0, last);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is then forced to exactly the layout's size, so each screen fills the
        // layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            int offset = this.getScreenOffset(i);
            if (this.orientation == 0) {
                child.layout(offset, 0, offset + width, height);
            } else {
                child.layout(0, offset, width, offset + height);
            }
        }
        // A size change changes the stride, so the scroll is put back on the current screen's new
        // offset; skipped while animating so a running scroll is not cut short.
        if (changed && !this.animating) {
            this.scrollToScreenOffset(this.currentScreen);
        }
    }

    protected final void scrollToScreenOffset(int screen) {
        int offset = this.getScreenOffset(screen);
        if (this.orientation == 0) {
            this.scrollTo(offset, 0);
        } else {
            this.scrollTo(0, offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With default touch events off, the layout never consumes a touch.
        return this.activatedDefaultTouchEvent && super.onTouchEvent(event);
    }

    /**
     * Moves to a screen at once.
     */
    public void setCurrentScreen(int screen) {
        this.setCurrentScreen(screen, false);
    }

    /**
     * Moves to a screen, scrolling when animate is set, then settles on it.
     */
    public void setCurrentScreen(int screen, boolean animate) {
        if (animate) {
            // Animated moves take 400 ms and carry no gesture.
            this.scrollToPage(null, screen, 400);
        } else {
            this.abortScroll();
            // Clamping puts an out-of-range screen on the first or last one; with no children it
            // gives 0.
            this.scrollToScreenOffset(this.clampScreen(screen));
            this.settle(this.clampScreen(screen), null);
        }
    }

    /**
     * Scrolls to a screen over a duration, then settles on it.
     *
     * @param gesture The gesture that caused the move, or null for a programmatic move.
     */
    public void scrollToPage(PagerGesture gesture, int screen, long duration) {
        this.abortScroll();
        this.targetScreen = this.clampScreen(screen);
        this.targetGesture = gesture;
        int from = this.orientation == 0 ? this.getScrollX() : this.getScrollY();
        int delta = this.getScreenOffset(this.targetScreen) - from;
        // Already there, or no duration: jump and settle at once, so the listener is still told.
        if (delta == 0 || duration <= 0) {
            this.scrollToScreenOffset(this.targetScreen);
            this.settle(this.targetScreen, gesture);
            return;
        }
        // Set before the first step so a layout pass during the scroll does not snap back to the
        // old screen.
        this.animating = true;
        if (this.orientation == 0) {
            this.scroller.startScroll(from, 0, delta, 0, (int) duration);
        } else {
            this.scroller.startScroll(0, from, 0, delta, (int) duration);
        }
        // The scroll is driven by posts on the main looper, about one step per 16 ms frame.
        this.handler.post(this.scrollStep);
    }

    private void computeScrollStep() {
        // False once the scroller has finished; either way the layout then snaps to the target and
        // settles.
        if (this.scroller.computeScrollOffset()) {
            this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            if (!this.scroller.isFinished()) {
                this.handler.postDelayed(this.scrollStep, 16);
                return;
            }
        }
        this.animating = false;
        // Snaps to the exact offset, which differs from the scroller's end if the layout was
        // resized during the scroll.
        this.scrollToScreenOffset(this.targetScreen);
        this.settle(this.targetScreen, this.targetGesture);
    }

    private void abortScroll() {
        // Removing the pending step keeps an old scroll from settling after a new one has started.
        this.handler.removeCallbacks(this.scrollStep);
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        // Aborting does not settle: the old target is dropped and the listener is not told.
        this.animating = false;
    }

    protected final int clampScreen(int screen) {
        // With no children this gives 0, since the upper bound of -1 is raised to 0.
        return Math.max(0, Math.min(screen, this.getChildCount() - 1));
    }

    /**
     * Called once the layout rests on a screen.
     */
    protected void settle(int screen, GestureHandler gesture) {
        // currentScreen changes only here, so during a scroll or drag it still names the screen
        // left.
        this.currentScreen = screen;
        if (this.onPageChangeListener != null) {
            this.onPageChangeListener.notifyPageChanged();
        }
    }
}
