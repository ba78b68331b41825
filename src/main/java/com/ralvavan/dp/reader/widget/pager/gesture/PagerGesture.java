package com.ralvavan.dp.reader.widget.pager.gesture;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.utils.DeviceUtils;

/**
 * Base touch behaviour of a {@link PagerLayout}: scrolls the pager along its orientation (0 horizontal, 1 vertical) and posts the tap actions.
 */
public abstract class PagerGesture implements GestureHandler {
    /**
     * The pager this gesture scrolls.
     */
    protected PagerLayout pagerLayout;
    /**
     * Whether scrolling is permitted.
     */
    private boolean enabled;
    /**
     * Bounds in which scrolling is permitted. This is calculated at the beginning of a scroll then used until its end.
     */
    protected Rect scrollBounds = new Rect();
    /**
     * Internal memory representing the fact that a horizontal scroll is currently in progress. Once a scrolling gesture ends, it must be reset to its off state.
     */
    protected boolean horizontalScrolling;
    /**
     * Internal memory representing the fact that a vertical scroll is currently in progress. Once a scrolling gesture ends, it must be reset to its off state.
     */
    protected boolean verticalScrolling;

    /**
     * A runnable to execute when the user single taps, if any.
     */
    public Runnable singleTapAction;

    /**
     * A runnable to execute when the user double taps, if any.
     */
    public Runnable doubleTapAction;

    public PagerGesture(PagerLayout pagerLayout) {
        this.pagerLayout = pagerLayout;
        this.enabled = true;
    }

    public final PagerLayout getPagerLayout() {
        return pagerLayout;
    }

    /**
     * Returns the navigation mode enabled by this gesture.
     */
    public abstract AVEDocument.NavigationModeType getNavigationMode();

    @Override
    public boolean isContainsGesture(Constants.Point point) {
        return true;
    }

    @Override
    public boolean beginGesture(GestureType gesture, Direction direction, Constants.Point startPoint) {
        boolean handled = false;

        // Bounds are read again for every gesture, since the pager content may have changed.
        this.scrollBounds = this.pagerLayout.getScrollBounds();

        // First we determine whether the gesture is handled by this PagerGesture.
        if (gesture == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0 || gesture == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
            // Mark the scroll in progress
            if (gesture == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) {
                this.horizontalScrolling = true;
            }

            if (gesture == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
                this.verticalScrolling = true;
            }

            // If we can scroll further, we'll process the swipe
            if ((gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical) && this.isHandledScroll(gesture, direction)) {
                this.refreshScrollBounds();
                handled = true;
            }
        }

        // A cross-axis scroll during an own scroll is taken so that it does not reach other
        // handlers.
        if (gesture == GestureType.ScrollHorizontal && verticalScrolling || gesture == GestureType.ScrollVertical && horizontalScrolling) {
            handled = true;
        }

        // Taps are posted to the pager's queue rather than run at once.
        if (gesture == GestureType.DoubleTap && this.doubleTapAction != null) {
            this.pagerLayout.post(doubleTapAction);
            handled = true;
        }

        if (gesture == GestureType.SingleTapUpConfirmed && this.singleTapAction != null) {
            this.pagerLayout.post(singleTapAction);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean endGesture(GestureType gesture, Direction direction) {
        boolean endGesture = false;

        if (gesture == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) {
            // Scrolls along the pager's orientation are always ended.
            finishScroll();

            endGesture = true;
        }

        if (gesture == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
            // Scrolls along the pager's orientation are always ended.
            finishScroll();

            endGesture = true;
        }

        // Both flags are cleared on any scroll end, even on the other axis.
        if (gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical) {
            // Any scroll gesture resets both scrolling flags.
            this.horizontalScrolling = false;
            this.verticalScrolling = false;
        }

        return endGesture;
    }

    @Override
    public int scale(float scaleFactor, float focusX, float focusY) {
        return GestureResult.CONSUMED;
    }

    @Override
    public int scrollHorizontal(MotionEvent baseEvent, float delta) {
        int result = GestureResult.PASS_THROUGH;
        // Only a horizontal, enabled pager moves; otherwise the event is passed through.
        if (pagerLayout.getOrientation() == 0 && enabled) {
            // If a scroll is currently in progress, we handle its movement
            if (this.moveHorizontally(baseEvent, (int) delta)) {
                result = GestureResult.IGNORED;
            } else {
                // If moving is impossible, the scroll is ended.
                this.finishScroll();
            }
        }

        return result;
    }

    @Override
    public int scrollVertical(MotionEvent baseEvent, float delta) {
        int result = GestureResult.PASS_THROUGH;
        if (pagerLayout.getOrientation() == 1 && enabled) {
            if (this.moveVertically(baseEvent, (int) delta)) {
                result = GestureResult.IGNORED;
            } else {
                // If moving is impossible, the scroll is ended.
                this.finishScroll();
            }
        }
        return result;
    }

    /**
     * Called when an horizontal scroll starts or continues. This is called by
     * {@link #scrollHorizontal(MotionEvent, float)} on a horizontal pager while scrolling is enabled.
     *
     * @param event  The {@link MotionEvent} which caused this scroll.
     * @param amount The scroll amount, in pixels.
     * @return Whether the movement was handled.
     */
    public abstract boolean moveHorizontally(MotionEvent event, int amount);

    /**
     * Called when a vertical scroll starts or continues. This is called by {@link #scrollVertical(MotionEvent, float)} on a vertical pager while scrolling is enabled.
     *
     * @param event  The {@link MotionEvent} which caused this scroll.
     * @param amount The scroll amount, in pixels.
     * @return Whether the movement was handled.
     */
    public abstract boolean moveVertically(MotionEvent event, int amount);

    /**
     * Called when a scroll along the pager's orientation ends, or when moving is impossible.
     *
     * <p>
     * This is called by {@link #endGesture(GestureType, Direction)}, {@link #scrollHorizontal(MotionEvent, float)} and {@link #scrollVertical(MotionEvent, float)}
     * depending on the pager's orientation.
     * </p>
     */
    public abstract void finishScroll();

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return false;
    }

    /**
     * Returns whether scrolling would be allowed within a specified rect according to the current scroll position.
     *
     * @param gesture   Either an horizontal or vertical scrolling movement.
     * @param direction The {@link GestureHandler.Direction} of the movement.
     * @param rect      The bounds to check against, or null for the pager's scroll bounds.
     * @return Whether or not scrolling is permitted.
     */
    public final boolean canScroll(GestureType gesture, Direction direction, Rect rect) {
        // Android scroll offsets grow to the right and down, so "Left" and "Top" move towards the
        // right and bottom bounds.
        boolean canScroll = false;
        int scrollX = this.pagerLayout.getScrollX();
        int scrollY = this.pagerLayout.getScrollY();
        boolean fullscreen = this.pagerLayout.isFullScreen();
        // Index 0 is the on-screen x of the pager, index 1 the y.
        int[] locationOnScreen = new int[2];
        this.pagerLayout.getLocationOnScreen(locationOnScreen);

        Point realScreenSize = DeviceUtils.getDisplaySize(pagerLayout.getContext());

        // A null rect means the pager's current scroll bounds.
        if (rect == null) {
            rect = this.pagerLayout.getScrollBounds();
        }

        if (!this.pagerLayout.reversed) {
            if (this.pagerLayout.getOrientation() == 1) {
                // Outside fullscreen, the pager must also fit on the display, with a small tolerance.
                if (gesture == GestureType.ScrollVertical) {
                    if (direction == Direction.Top) {
                        if (scrollY < rect.bottom) {
                            // Moving on is allowed when the pager fits on the display or ends
                            // within 2 pixels of its bottom.
                            if (fullscreen || realScreenSize.y >= this.pagerLayout.getHeight() || realScreenSize.y + 2 >= this.pagerLayout.getHeight() + locationOnScreen[1]) {
                                canScroll = true;
                            }
                        }
                    } else if (direction == Direction.Bottom) {
                        if (scrollY > rect.top) {
                            // Moving back needs the pager's top edge on screen, unless fullscreen.
                            if (fullscreen || locationOnScreen[1] >= 0) {
                                canScroll = true;
                            }
                        }
                    }
                }
            } else if (gesture == GestureType.ScrollHorizontal) {
                if (direction == Direction.Left) {
                    if (scrollX < rect.right) {
                        // Horizontal tolerance is 1 pixel, against 2 vertically.
                        if (fullscreen || realScreenSize.x >= this.pagerLayout.getWidth() || realScreenSize.x + 1 >= this.pagerLayout.getWidth() + locationOnScreen[0]) {
                            canScroll = true;
                        }
                    }
                } else if (direction == Direction.Right) {
                    if (scrollX > rect.left) {
                        if (fullscreen || locationOnScreen[0] >= 0) {
                            canScroll = true;
                        }
                    }
                }
            }
        } else {
            // Reversed pagers have no screen-fit check, and the bounds are compared the other way,
            // since positions run negative.
            if (this.pagerLayout.getOrientation() == 1) {
                if (gesture == GestureType.ScrollVertical) {
                    if (direction == Direction.Top) {
                        if (scrollY < rect.top) {
                            canScroll = true;
                        }
                    } else if (direction == Direction.Bottom) {
                        if (scrollY > rect.bottom) {
                            canScroll = true;
                        }
                    }
                }
            } else if (gesture == GestureType.ScrollHorizontal) {
                if (direction == Direction.Left) {
                    if (scrollX < rect.left) {
                        canScroll = true;
                    }
                } else if (direction == Direction.Right) {
                    if (scrollX > rect.right) {
                        canScroll = true;
                    }
                }
            }
        }

        return canScroll;
    }

    /**
     * Returns whether the horizontal or vertical scrolling movements are handled for the current context. The method verifies that scrolling in the desired direction is possible.
     *
     * @param gesture   Either an horizontal or vertical scroll.
     * @param direction The {@link GestureHandler.Direction} of the movement.
     * @return Whether or not this gesture handles either scroll.
     */
    @Override
    public boolean isHandledScroll(GestureType gesture, Direction direction) {
        // Uses bounds saved by beginGesture, not freshly read ones.
        return this.canScroll(gesture, direction, this.scrollBounds);
    }

    /**
     * Refreshes scroll bounds. Called when a scroll gesture is taken.
     */
    public abstract void refreshScrollBounds();

    /**
     * Returns the container view for this mode.
     */
    public abstract ViewGroup getContainer();
}
