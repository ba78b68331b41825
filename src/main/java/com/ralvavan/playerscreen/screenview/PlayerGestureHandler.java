/*
 * Turns touches on the comic player view into page turns, entering and leaving zoom mode, pinch
 * zoom, panning and flings, writing the results straight into the view's zoom model, transforms
 * and animation fields. Android's GestureDetector drives the single-finger callbacks, and
 * GestureHost supplies the two-finger begin, scale and end calls, which must arrive in that order
 * for a pinch to commit. The pinching and panReady flags, together with the view's zoomMode,
 * decide which callbacks act. gestureState records the last gesture handled so that a double tap
 * can be ignored right after a single tap. Each callback that acts first returns early while the
 * view reports touch as disabled.
 */
package com.ralvavan.playerscreen.screenview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.playerscreen.settings.PlayerSettings;
import com.ralvavan.playerscreen.screenview.zoom.ZoomModel;

public final class PlayerGestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, GestureHost.GestureListener {
    /**
     * Hit-test regions in view coordinates for taps and pinches; they are read without null
     * checks, so all three must be assigned before the first gesture arrives.
     */
    Rect centerArea;
    Rect nextPageArea;
    Rect previousPageArea;
    AFPlayerView playerView;
    /**
     * Set by a handled double tap so that the next onDown skips its page turn; that onDown clears
     * it again.
     */
    boolean suppressNextTap = false;
    /**
     * True from onGestureBegin until onGestureEnd handles the pinch in zoom mode; while it is set,
     * scrolls and flings do not pan.
     */
    private boolean pinching;
    /**
     * Armed by onDown in zoom mode, or by a scroll that enters zoom mode from the center area, and
     * cleared when a pinch begins; scrolls and flings pan only while it is set.
     */
    private boolean panReady;
    /**
     * Holds one of the GestureState codes for the last gesture handled; onDoubleTap reads it to
     * skip the double tap that follows a zoom-mode exit.
     */
    int gestureState;

    public PlayerGestureHandler(AFPlayerView playerView) {
        this.playerView = playerView;
        this.pinching = false;
        this.panReady = false;
        this.gestureState = GestureState.NONE;
    }

    @Override
    public final void onGestureBegin(Point p1, Point p2) {
        if (!this.playerView.isTouchEnabled()) {
            return;
        }

        // Outside zoom mode, a pinch touching a page turn area is ignored
        if (this.playerView.zoomMode == false && ((this.nextPageArea.contains(p1.x, p1.y) || this.previousPageArea.contains(p1.x, p1.y)) || (this
                .nextPageArea.contains(p2.x, p2.y) || this.previousPageArea.contains(p2.x, p2.y))))
        {
            return;
        }

        // While a page-change animation runs, the pinch neither stops it nor enters zoom mode, so
        // the later scale and end calls act only if zoom mode was already on.
        if (this.playerView.animationName != "Animation Forward Page Changing" && this.playerView.animationName != "Animation Back Page Changing")
        {
            this.playerView.stopAnimation(true);
            // Clearing pinchCenter makes the first scale event record a fresh anchor.
            this.playerView.pinchCenter = null;
            this.playerView.enterZoomMode();
        }
        this.hideActionBar();
        this.pinching = true;
        // Clearing panReady means a pan after the pinch needs a new onDown.
        this.panReady = false;
        this.gestureState = GestureState.GESTURE_BEGIN;
    }

    @Override
    public final void onGestureScale(float scalePinch, float fx, float fy) {
        if (!this.playerView.isTouchEnabled()) {
            return;
        }
        if (this.playerView.zoomMode && this.pinching) {
            // The first scale event of a pinch anchors it: the focus point becomes the pinch
            // center, and the model position at that moment becomes the base that the offsets are
            // added to.
            if (this.playerView.pinchCenter == null) {
                ZoomModel zoomModel = this.playerView.zoomModel;
                Point screenPoint = new Point((int) fx, (int) fy);
                Point pagePoint = new Point();
                pagePoint.x = (int) (zoomModel.x + ZoomModel.toPageOffset(zoomModel.x, screenPoint.x));
                pagePoint.y = (int) (zoomModel.y + ZoomModel.toPageOffset(zoomModel.y, screenPoint.y));
                if (pagePoint.x <= zoomModel.x) {
                    pagePoint.x = ((int) zoomModel.x + 1);
                }
                if (pagePoint.x >= zoomModel.x + zoomModel.width * zoomModel.scale) {
                    pagePoint.x = ((int) (zoomModel.x + zoomModel.width * zoomModel.scale - 1));
                }
                if (pagePoint.y <= zoomModel.y) {
                    pagePoint.y = ((int) zoomModel.y + 1);
                }
                if (pagePoint.y >= zoomModel.y + zoomModel.height * zoomModel.scale) {
                    pagePoint.y = ((int) (zoomModel.y + zoomModel.height * zoomModel.scale) - 1);
                }
                this.playerView.pinchCenter = screenPoint;
                this.playerView.pinchStartX = this.playerView.zoomModel.x;
                this.playerView.pinchStartY = this.playerView.zoomModel.y;
                this.playerView.pinchOffsetX = 0.0f;
                this.playerView.pinchOffsetY = 0.0f;
            }
            // The detector's factor is relative, with 1.0 meaning no change, so only the
            // difference is added to the running pinchScale; a factor of 1.2 adds 0.2, taking
            // pinchScale from 1.0 to 1.2.
            float actualScalePinch = scalePinch - 1;
            Point centerPinch = this.playerView.pinchCenter;
            float scale = this.playerView.zoomModel.pinchScale + actualScalePinch;
            // newScale is the scale the page would actually have: pinchScale 1.2 on a model scale
            // of 2 gives 2.4, which stays under the 3x limit, while 1.6 would give 3.2 and be
            // rejected.
            float newScale = scale * this.playerView.zoomModel.scale;
            Rect rectBounds = this.playerView.getBoundsScreen();
            int screenMargin = this.playerView.screenMargin;
            // zoomFit is true when the page at that scale fits inside the screen bounds minus the
            // margin in both width and height.
            boolean zoomFit = this.playerView.zoomModel.width * newScale < rectBounds.width() - (float) screenMargin
                    && this.playerView.zoomModel.height * newScale < rectBounds.height() - (float) screenMargin;
            // Shrinking stops once the page fits the screen; zooming never goes beyond 3x
            if ((!zoomFit || actualScalePinch > 0) && scale * this.playerView.zoomModel.scale < 3) {
                this.playerView.zoomModel.pinchScale += actualScalePinch;
                this.playerView.zoomModel.pinchCenter = centerPinch;
                // The offsets keep the pinch center fixed on screen through (c - s*c)/s; with the
                // center at x=100 and pinchScale 1.25 the offset is (100 - 125)/1.25 = -20.
                this.playerView.pinchOffsetX = (this.playerView.pinchCenter.x - this.playerView.zoomModel.pinchScale * this.playerView.pinchCenter.x) / this.playerView.zoomModel.pinchScale;
                this.playerView.pinchOffsetY = (this.playerView.pinchCenter.y - this.playerView.zoomModel.pinchScale * this.playerView.pinchCenter.y) / this.playerView.zoomModel.pinchScale;
                this.playerView.targetTransform.x = ((this.playerView.pinchStartX + this.playerView.pinchOffsetX));
                this.playerView.targetTransform.y = ((this.playerView.pinchStartY + this.playerView.pinchOffsetY));
            }
            // Redraws, and records the scale state, even when the step was rejected.
            this.playerView.invalidate();
            this.gestureState = GestureState.GESTURE_SCALE;
        }
    }

    @Override
    public final void onGestureEnd() {
        if (!this.playerView.isTouchEnabled()) {
            return;
        }
        if (this.playerView.zoomMode && this.pinching) {
            // Only a pinch that got at least one scale event has a center, so a begin followed
            // directly by an end changes nothing but the flags.
            if (this.playerView.pinchCenter != null) {
                this.playerView.pinchCenter = null;
                // Moves the temporary pinchScale into the real transform, then resets it to 1 with
                // a zero center for the next pinch.
                float scale = this.playerView.zoomModel.pinchScale;
                this.playerView.zoomModel.pinchScale = 1.0f;
                this.playerView.zoomModel.pinchCenter = new Point(0, 0);
                // The expression reduces to scale * (pinchStartX + pinchOffsetX); with a start of
                // -50, an offset of -20 and a scale of 1.25, the target x is 1.25 * -70 = -87.5.
                this.playerView.targetTransform.x = (this.playerView.pinchStartX + this.playerView.pinchOffsetX * scale - (this
                        .playerView.pinchStartX - this.playerView.pinchStartX * scale));
                this.playerView.targetTransform.y = (this.playerView.pinchStartY + this.playerView.pinchOffsetY * scale - (this.playerView.pinchStartY - this.playerView.pinchStartY * scale));
                // The new absolute scale is the pinch factor times the model scale, for example
                // 1.25 * 2 = 2.5.
                this.playerView.targetTransform.scale = (scale * this.playerView.zoomModel.scale);
                this.playerView.applyTransform(this.playerView.targetTransform.x, this.playerView.targetTransform.y, this.playerView.targetTransform.scale, 0, 0, false);
                this.playerView.startAnimation("Animation Other");
                this.playerView.invalidate();
            }
            this.pinching = false;
            this.gestureState = GestureState.GESTURE_END;
        }
    }

    /**
     * Needs API 11 for getActionBar and casts the view's context to Activity, so the view must be
     * hosted by an Activity.
     */
    @SuppressLint("NewApi")
    private void hideActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = ((Activity) this.playerView.getContext()).getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        if (!this.playerView.isTouchEnabled()) {
            return false;
        }

        // Outside zoom mode, a touch in a page-turn area turns the page on the down event itself,
        // before any tap is confirmed; a down that follows a handled double tap skips this once.
        if (!this.playerView.zoomMode && !this.suppressNextTap) {
            int pageX = (int) e.getX();
            int pageY = (int) e.getY();
            if (this.nextPageArea.contains(pageX, pageY)) {
                this.playerView.getComicNavigationController().nextPage();
            } else if (this.previousPageArea.contains(pageX, pageY)) {
                this.playerView.getComicNavigationController().previousPage();
            }
        } else {
            if (this.suppressNextTap) {
                this.suppressNextTap = false;
            }
            // In zoom mode the down arms panning and halts any running animation before the pan
            // starts.
            if (this.playerView.zoomMode) {
                this.panReady = true;
                if (this.playerView.animating) {
                    this.playerView.stopAnimation(true);
                }
            }
        }
        this.gestureState = GestureState.DOWN;
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!this.playerView.isTouchEnabled()) {
            return false;
        }
        // Only single-finger scrolls pan the page
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR || e2.getPointerCount() != 1) {
            return false;
        }

        int pageX = (int) e1.getX();
        int pageY = (int) e1.getY();
        // Tests where the scroll started (e1), not where the finger is now, so a drag from the
        // center area switches into zoom mode and pans in the same motion.
        if (this.centerArea.contains(pageX, pageY)) {
            if (this.playerView.zoomMode == false) {
                this.hideActionBar();
                this.playerView.enterZoomMode();
                this.panReady = true;
            }
        }

        if (this.playerView.zoomMode && this.pinching == false && this.panReady) {
            // Scroll distances are old position minus new, so subtracting them moves the page with
            // the finger; dragging 30 px right gives distanceX -30 and a target 30 px further
            // right.
            this.playerView.targetTransform.x = this.playerView.zoomModel.x - distanceX;
            this.playerView.targetTransform.y = this.playerView.zoomModel.y - distanceY;
            this.playerView.applyTransform(this.playerView.currentTransform.x, this.playerView.currentTransform.y, this.playerView.currentTransform.scale, distanceX, distanceY, true);
            this.playerView.invalidate();
            this.gestureState = GestureState.SCROLL;
            return true;
        }

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!this.playerView.isTouchEnabled()) {
            return false;
        }

        // A fling coasts only in zoom mode, outside a pinch, and after a pan was armed.
        if (this.playerView.zoomMode == false || this.pinching == true || this.panReady == false) {
            return false;
        }
        this.playerView.stopAnimation(true);

        // Velocity is scaled down by 2400 px/s; only speeds above 0.1 (240 px/s) in either
        // direction start the coast.
        float vx = velocityX / 2400;
        float vy = velocityY / 2400;
        // The faster axis sets the duration: a 1200 px/s fling gives 0.5, so the page coasts 0.5 *
        // 300 = 150 px over 1500 * (0.5 * 0.66 + 0.33) = 990 ms.
        float max = Math.max(Math.abs(vx), Math.abs(vy));
        if (Math.abs(vx) > 0.1 || Math.abs(vy) > 0.1) {
            this.playerView.targetTransform.x = (this.playerView.zoomModel.x + vx * 300);
            this.playerView.targetTransform.y = (this.playerView.zoomModel.y + vy * 300);
            this.playerView.animationDuration = ((int) (1500 * (max * 0.66 + 0.33)));
            this.playerView.applyTransform(this.playerView.currentTransform.x, this.playerView.currentTransform.y, this.playerView.currentTransform.scale, 0, 0, false);
            this.playerView.animationMode = 4;
            this.playerView.startAnimation("Animation Other");
            this.playerView.invalidate();
        }
        // A slow fling still counts as handled and is recorded, though nothing moves.
        this.gestureState = GestureState.FLING;
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent ev) {
        if (!this.playerView.isTouchEnabled()) {
            return false;
        }
        // Ignored in zoom mode and while the last recorded gesture is SINGLE_TAP_CONFIRMED, which
        // only a single tap leaving zoom mode sets.
        if (this.playerView.zoomMode == true || this.gestureState == GestureState.SINGLE_TAP_CONFIRMED) {
            return false;
        }

        int pageX = (int) ev.getX();
        int pageY = (int) ev.getY();
        if (this.centerArea.contains(pageX, pageY)) {
            this.hideActionBar();

            AFPlayerView playerView = this.playerView;
            // Assumes the navigation controller has a current page; its id is passed to the
            // listener when one is set.
            String pageId = this.playerView.getComicNavigationController().currentPage.id;
            this.playerView.getComicNavigationController();

            if (playerView.playerListener != null) {
                playerView.playerListener.onDoubleTapPage(pageId);
            }

            // Keeps the down that follows from turning a page.
            this.suppressNextTap = true;
            this.gestureState = GestureState.DOUBLE_TAP;
            return true;
        }

        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (!this.playerView.isTouchEnabled()) {
            return false;
        }

        if (this.playerView.zoomMode) {
            // Leave zoom mode and go back to guided navigation
            if (this.playerView.zoomMode) {
                this.playerView.stopAnimation(true);
                this.playerView.zoomMode = false;
                // Stores the scale being left in lastScale.
                this.playerView.lastScale = (this.playerView.zoomModel.scale);
                Rect screenBounds = this.playerView.getBoundsScreen();
                // Resets the four edge rectangles to zero-thickness lines on the screen borders:
                // top spans 0..width at y = 0, bottom the same at y = height, left spans 0..height
                // at x = 0, right the same at x = width.
                this.playerView.topEdge.left = 0;
                this.playerView.topEdge.top = 0;
                this.playerView.topEdge.right = screenBounds.width();
                this.playerView.topEdge.bottom = 0;
                this.playerView.bottomEdge.left = 0;
                this.playerView.bottomEdge.top = screenBounds.height();
                this.playerView.bottomEdge.right = screenBounds.width();
                this.playerView.bottomEdge.bottom = screenBounds.height();
                this.playerView.leftEdge.left = 0;
                this.playerView.leftEdge.top = 0;
                this.playerView.leftEdge.right = 0;
                this.playerView.leftEdge.bottom = screenBounds.height();
                this.playerView.rightEdge.left = screenBounds.width();
                this.playerView.rightEdge.top = 0;
                this.playerView.rightEdge.right = screenBounds.width();
                this.playerView.rightEdge.bottom = screenBounds.height();
                // Shows the text stored under mode_guided_navigation in PlayerSettings, then
                // refreshes navigation and redraws.
                this.playerView.messageView.setMessage(PlayerSettings.getInstance().getString("mode_guided_navigation"));
                this.playerView.messageView.show();
                this.playerView.refreshNavigation(true);
                this.playerView.invalidate();
            }

            // This state makes the next onDoubleTap return false.
            this.gestureState = GestureState.SINGLE_TAP_CONFIRMED;
            return true;
        }

        int pageX = (int) e.getX();
        int pageY = (int) e.getY();
        // Outside zoom mode, a confirmed tap in the center area toggles the action bar on API 11
        // and above; it counts as handled even on older versions, where nothing changes.
        if (this.centerArea.contains(pageX, pageY)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActionBar actionBar = ((Activity) this.playerView.getContext()).getActionBar();
                if (actionBar != null) {
                    if (actionBar.isShowing()) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }
                }
            }
            return true;
        }
        // Taps elsewhere are not consumed; the page-turn areas already acted in onDown.
        return false;
    }

    /**
     * Integer codes stored in gestureState, running from 1 (NONE) to 13 (LONG_PRESS).
     */
    public static final class GestureState {
        public static final int NONE = 1;
        public static final int GESTURE_BEGIN = 2;
        public static final int GESTURE_SCALE = 3;
        public static final int GESTURE_END = 4;
        public static final int DOWN = 5;
        public static final int FLING = 6;
        public static final int SHOW_PRESS = 7;
        public static final int SCROLL = 8;
        public static final int SINGLE_TAP_UP = 9;
        public static final int SINGLE_TAP_CONFIRMED = 10;
        public static final int DOUBLE_TAP = 11;
        public static final int DOUBLE_TAP_EVENT = 12;
        public static final int LONG_PRESS = 13;
        private static final int[] VALUES = new int[]{NONE
                , GESTURE_BEGIN
                , GESTURE_SCALE
                , GESTURE_END
                , DOWN
                , FLING
                , SHOW_PRESS
                , SCROLL
                , SINGLE_TAP_UP
                , SINGLE_TAP_CONFIRMED
                , DOUBLE_TAP
                , DOUBLE_TAP_EVENT
                , LONG_PRESS
        };

        protected GestureState() {
        }
    }

}
