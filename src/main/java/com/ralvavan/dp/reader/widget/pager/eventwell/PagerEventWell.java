package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.gesture.PagerGesture;

/**
 * The gesture handler of a {@link Pager}, put in the event well: the pager follows the finger
 * along its orientation, and on release or fling rests on a screen as its swipe mode says. A
 * gesture it does not take goes to the page pager of its current screen, if any.
 */
public final class PagerEventWell extends PagerGesture {

    private final Pager pager;

    private boolean enabled = true;

    private int swipeMode = SwipeBehavior.Mode.SWIPE;

    /**
     * The screen shown when the current drag began.
     */
    private int dragStartScreen = -1;

    /**
     * The current screen's page pager, while it takes the current gesture.
     */
    private PagerEventWell inner;

    public PagerEventWell(Pager pager) {
        super(pager);
        this.pager = pager;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        return this.enabled ? this.pager.getSwitchPageEventType() : AVEDocument.NavigationModeType.NONE;
    }

    @Override
    public ViewGroup getContainer() {
        return this.pager;
    }

    @Override
    public boolean beginGesture(GestureType gesture, Direction direction, Constants.Point startPoint) {
        if (!this.enabled) {
            return false;
        }
        if (this.inner != null) {
            return this.inner.beginGesture(gesture, direction, startPoint);
        }
        // A pager with fewer than two screens never takes the gesture, so it falls through to the
        // inner page pager.
        boolean handled = this.pager.getPageCount() > 1 && super.beginGesture(gesture, direction, startPoint);
        // Recorded only on the first accepted scroll of a drag, so a second axis does not
        // overwrite it; finishScroll and fling reset it.
        if (handled && this.dragStartScreen < 0 && (this.horizontalScrolling || this.verticalScrolling)) {
            this.dragStartScreen = this.pager.getCurrentScreen();
        }
        if (!handled) {
            if (this.dragStartScreen < 0) {
                // A refused scroll leaves no scroll of this pager in progress.
                this.horizontalScrolling = false;
                this.verticalScrolling = false;
            }
            LayoutPager current = this.pager.getCurrentLayoutPager();
            Pager pages = current != null ? current.getPager() : null;
            // Once the inner pager accepts, it takes every later call of this gesture until
            // endGesture releases it.
            if (pages != null && pages.getPagerLayoutEventWell().beginGesture(gesture, direction, startPoint)) {
                this.inner = pages.getPagerLayoutEventWell();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean endGesture(GestureType gesture, Direction direction) {
        if (this.inner != null) {
            boolean ended = this.inner.endGesture(gesture, direction);
            // The page pager keeps the gesture until the end of the scroll along its own
            // orientation, which settles it, whichever axis ends first.
            if (gesture == (this.inner.pager.getOrientation() == 0 ? GestureType.ScrollHorizontal : GestureType.ScrollVertical)) {
                this.inner = null;
            }
            return ended;
        }
        return super.endGesture(gesture, direction);
    }

    @Override
    public int scrollHorizontal(MotionEvent event, float delta) {
        return this.inner != null ? this.inner.scrollHorizontal(event, delta) : super.scrollHorizontal(event, delta);
    }

    @Override
    public int scrollVertical(MotionEvent event, float delta) {
        return this.inner != null ? this.inner.scrollVertical(event, delta) : super.scrollVertical(event, delta);
    }

    @Override
    public void refreshScrollBounds() {
        // Taken from the pager each time, so the bounds follow a resize and negative reversed
        // offsets.
        this.scrollBounds = this.pager.getScrollBounds();
    }

    @Override
    public boolean moveHorizontally(MotionEvent event, int amount) {
        return this.move(amount, this.pager.getScrollX(), this.scrollBounds.left, this.scrollBounds.right, true);
    }

    @Override
    public boolean moveVertically(MotionEvent event, int amount) {
        return this.move(amount, this.pager.getScrollY(), this.scrollBounds.top, this.scrollBounds.bottom, false);
    }

    /**
     * Moves by an amount, kept between the offsets of the first and last screens.
     */
    private boolean move(int amount, int position, int first, int last, boolean horizontal) {
        // In reversed reading first is 0 and last is negative, so min and max put them in order.
        int min = Math.min(first, last);
        int max = Math.max(first, last);
        // Example: position -3200, amount -200, bounds -3300 to 0 give -3300.
        int target = Math.max(min, Math.min(position + amount, max));
        // False at a bound, so the caller knows the move was not taken.
        if (target == position) {
            return false;
        }
        if (horizontal) {
            this.pager.scrollTo(target, this.pager.getScrollY());
        } else {
            this.pager.scrollTo(this.pager.getScrollX(), target);
        }
        return true;
    }

    /**
     * The drag ends: the pager rests on the screen the swipe mode picks, unless a fling already
     * chose one.
     */
    @Override
    public void finishScroll() {
        if (this.dragStartScreen < 0) {
            return;
        }
        int start = this.dragStartScreen;
        this.dragStartScreen = -1;
        // Another scroll is already running, from a fling or a programmatic move; the drag leaves
        // it alone.
        if (this.pager.animating) {
            return;
        }
        // Before layout the size is 0 and the drag rests on the screen it began on.
        int stride = this.pager.getOrientation() == 0 ? this.pager.getWidth() : this.pager.getHeight();
        float position = start;
        if (stride > 0) {
            int scroll = this.pager.getOrientation() == 0 ? this.pager.getScrollX() : this.pager.getScrollY();
            // abs turns a reversed scroll, which runs negative, into a positive count of screens.
            // Example: scroll -1650 over 1080 gives 1.53.
            position = Math.abs(scroll) / (float) stride;
        }
        int target = SwipeBehavior.restingScreen(this.swipeMode, start, position, this.pager.getPageCount());
        // Passes itself as the gesture that caused the move; restingScreen already kept the target
        // in range.
        this.pager.scrollToPage(this, target, 300);
    }

    /**
     * A fling along the orientation turns one screen: forward when the finger moves towards the
     * start of the reading (left, or up), backward otherwise; the other way in reversed reading.
     */
    @Override
    public boolean fling(float velocityX, float velocityY) {
        if (this.inner != null) {
            return this.inner.fling(velocityX, velocityY);
        }
        if (!this.enabled) {
            return false;
        }
        float velocity = this.pager.getOrientation() == 0 ? velocityX : velocityY;
        // Below 500 px/s the fling is refused, and the release decides the resting screen instead.
        if (Math.abs(velocity) < SwipeBehavior.FLING_VELOCITY) {
            return false;
        }
        // Negative velocity means the finger moves left or up, which turns forward.
        int step = velocity < 0 ? 1 : -1;
        if (this.pager.reversed) {
            step = -step;
        }
        int current = this.dragStartScreen >= 0 ? this.dragStartScreen : this.pager.getCurrentScreen();
        // Clearing the drag start makes the later finishScroll return at once, so the fling's
        // target stands.
        this.dragStartScreen = -1;
        // scrollToPage clamps, so a fling past the first or last screen stays on it.
        this.pager.scrollToPage(this, current + step, 300);
        return true;
    }
}
