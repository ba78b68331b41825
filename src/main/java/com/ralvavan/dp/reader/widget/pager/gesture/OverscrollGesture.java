/*
 * Lets a pager be dragged up to one page past its first or last page, then springs it back when
 * the drag ends. isHandledScroll widens the bounds checked by the inherited beginGesture, and the
 * move methods apply only movement outside the real bounds. finishScroll starts a 1500ms snap
 * back, stamps the shared start time and sets bouncing, which drops the next fling.
 */
package com.ralvavan.dp.reader.widget.pager.gesture;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * An augmented, restricted pager behaviour offering the capability of scrolling beyond pager borders.
 */
public final class OverscrollGesture extends PagerGestureDelegate {
    /**
     * Set when a snap back starts. Cleared by a dropped fling, by the end of an own scroll or
     * fling gesture, and by beginGesture once no start time is kept.
     */
    private boolean bouncing = false;

    public OverscrollGesture(PagerGesture delegate) {
        super(delegate);
    }

    /**
     * Passing a byte selects the superclass constructor that turns the start timeout on.
     */
    public OverscrollGesture(PagerGesture delegate, byte flag) {
        super(delegate, (byte) 0);
    }

    @Override
    protected final void recordGestureStart() {
        super.recordGestureStart();
        this.bouncing = true;
    }

    @Override
    public final boolean beginGesture(GestureType gesture, Direction direction, Constants.Point startPoint) {
        boolean begin = super.beginGesture(gesture, direction, startPoint);

        // Any start time still kept leaves bouncing set, for example after an own scroll begun
        // 500ms after a snap back.
        if(this.gestureStartTime == -1) {
            this.bouncing = false;
        }

        return begin;
    }

    @Override
    public final boolean endGesture(GestureType gesture, Direction direction) {
        // Cleared before the superclass call, because ending an own scroll runs finishScroll,
        // which sets bouncing again if it starts a new snap back.
        if ((this.horizontalScrolling && gesture == GestureType.ScrollHorizontal) || (this.verticalScrolling && gesture == GestureType.ScrollVertical) || gesture == GestureType.Fling) {
            this.bouncing = false;
        }

        return super.endGesture(gesture, direction);
    }

    @Override
    public final boolean fling(float velocityX, float velocityY) {
        boolean fling = false;

        // While bouncing, the fling returns false and isn't passed on, so the wrapped gesture
        // doesn't move the pager mid snap back.
        if (!this.bouncing) {
            fling = super.fling(velocityX, velocityY);
        } else {
            this.bouncing = false;
        }

        return fling;
    }

    @Override
    public final boolean isHandledScroll(GestureType gesture, Direction direction) {
        // The widened rectangle is passed separately, so scrollBounds keeps the real edges used by
        // the move methods and finishScroll.
        this.scrollBounds = this.pagerLayout.getScrollBounds();

        int vDisplacement = this.pagerLayout.getHeight();
        int hDisplacement = this.pagerLayout.getWidth();

        if (this.pagerLayout.reversed) {
            vDisplacement *= -1;
            hDisplacement *= -1;
        }

        // Example: width 1080 and bounds right 3240 give left -1080 and right 4320, so drags are
        // accepted up to one page beyond either edge.
        Rect rect = new Rect(
                -hDisplacement,
                -vDisplacement,
                this.scrollBounds.right + hDisplacement,
                this.scrollBounds.bottom + vDisplacement);

        return super.canScroll(gesture, direction, rect);
    }

    @Override
    public final void refreshScrollBounds() {
        this.scrollBounds = this.pagerLayout.getScrollBounds();
    }

    // Only movement that leaves the scroll bounds is applied here; past an edge it is halved.
    @Override
    public final boolean moveHorizontally(MotionEvent event, int amount) {
        int scrollX = this.pagerLayout.getScrollX();

        if (!this.pagerLayout.reversed) {
            // Every path returns true, so scrollHorizontal never ends the drag through
            // finishScroll.
            if (scrollX + amount > 0 && scrollX + amount < this.scrollBounds.right) {
                return true;
            }

            // Halved only when already at or past an edge and moving further out. At scrollX -40,
            // a move of -30 becomes -15 and lands on -55. From scrollX 10, the same move is
            // applied in full to -20. Integer division turns a 1px move to 0.
            if (amount < 0 && scrollX <= 0 || amount > 0 && scrollX >= this.scrollBounds.right) {
                amount /= 2;
            }
        } else {
            if (scrollX + amount < 0 && scrollX + amount > this.scrollBounds.right) {
                return true;
            }

            if (amount > 0 && scrollX >= 0 || amount < 0 && scrollX <= this.scrollBounds.right) {
                amount /= 2;
            }
        }

        this.pagerLayout.scrollBy(amount, 0);

        return true;
    }

    @Override
    public final boolean moveVertically(MotionEvent event, int amount) {
        int scrollY = this.pagerLayout.getScrollY();

        if (!this.pagerLayout.reversed) {
            if (scrollY + amount > 0 && scrollY + amount < this.scrollBounds.bottom) {
                return true;
            }

            if (amount < 0 && scrollY <= 0 || amount > 0 && scrollY >= this.scrollBounds.bottom) {
                amount /= 2;
            }
        } else {
            if (scrollY + amount < 0 && scrollY + amount > this.scrollBounds.bottom) {
                return true;
            }

            if (amount > 0 && scrollY >= 0 || amount < 0 && scrollY <= this.scrollBounds.bottom) {
                amount /= 2;
            }
        }

        this.pagerLayout.scrollBy(0, amount);

        return true;
    }

    @Override
    public final void finishScroll() {
        boolean scroll = false;

        // Orientation 0 is horizontal.
        if (this.pagerLayout.getOrientation() == 0) {
            int currentScreen = this.pagerLayout.getCurrentScreen();
            int screenCount = this.pagerLayout.getChildCount();
            long scrollDuration = 1500L;

            if (!this.pagerLayout.reversed) {
                if (currentScreen == 0 && this.pagerLayout.getScrollX() < 0) {
                    this.pagerLayout.scrollToPage(this, 0, scrollDuration);
                    scroll = true;
                } else if (currentScreen == screenCount - 1 && this.pagerLayout.getScrollX() > this.scrollBounds.right) {
                    this.pagerLayout.scrollToPage(this, screenCount - 1, scrollDuration);
                    scroll = true;
                }
            } else {
                if (currentScreen == 0 && this.pagerLayout.getScrollX() > 0) {
                    this.pagerLayout.scrollToPage(this, 0, scrollDuration);
                    scroll = true;
                } else if (currentScreen == screenCount - 1 && this.pagerLayout.getScrollX() < this.scrollBounds.right) {
                    this.pagerLayout.scrollToPage(this, screenCount - 1, scrollDuration);
                    scroll = true;
                }
            }

            // The stamp arms fling dropping and the superclass's refusal of a drag begun
            // 700–2000ms later.
            if (scroll) {
                this.recordGestureStart();
            }
        }

        // Orientation 1 is vertical.
        if (this.pagerLayout.getOrientation() == 1) {
            int currentScreen = this.pagerLayout.getCurrentScreen();
            int screenCount = this.pagerLayout.getChildCount();
            long scrollDuration = 1500L;

            if (!this.pagerLayout.reversed) {
                if (currentScreen == 0 && this.pagerLayout.getScrollY() < 0) {
                    this.pagerLayout.scrollToPage(this, 0, scrollDuration);
                    scroll = true;
                } else if (currentScreen == screenCount - 1 && this.pagerLayout.getScrollY() > this.scrollBounds.bottom) {
                    this.pagerLayout.scrollToPage(this, screenCount - 1, scrollDuration);
                    scroll = true;
                }
            } else {
                if (currentScreen == 0 && this.pagerLayout.getScrollY() > 0) {
                    this.pagerLayout.scrollToPage(this, 0, scrollDuration);
                    scroll = true;
                } else if (currentScreen == screenCount - 1 && this.pagerLayout.getScrollY() < this.scrollBounds.bottom) {
                    this.pagerLayout.scrollToPage(this, screenCount - 1, scrollDuration);
                    scroll = true;
                }
            }

            if (scroll) {
                this.recordGestureStart();
            }
        }
    }
}
