/*
 * Routes gestures on an image comparator either to its two selector galleries or to the comparator
 * itself. When there are several images and the selectors are shown, touches in the bottom strip
 * over the left (before) or right (after) gallery are replayed to that gallery as synthetic
 * MotionEvents: a down on OnDown, moves from scrollHorizontal, an up on TouchUp and a cancel on
 * vertical scroll or pinch. The pressed flags and downTime carry that press between calls. Other
 * gestures move the cursor, advance, show the selectors or start fullscreen.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

public final class ImageComparatorGestureHandler extends GestureHandler<LEImageComparator> {
    /**
     * True between a synthetic ACTION_DOWN sent to the after gallery and its matching up or
     * cancel; the before flag below works the same way, and scrollHorizontal forwards moves while
     * either is set.
     */
    private boolean afterGalleryPressed;
    private boolean beforeGalleryPressed;
    /**
     * Uptime of the last synthetic down, reused as the down time of every event in that press.
     */
    private long downTime;
    /**
     * Scratch buffer for getLocationOnScreen, shared by setLocalPoint and simulateGalleryTouch, so
     * each use must fill it right before reading it.
     */
    private int[] screenLocation;
    /**
     * Touch position relative to the comparator's top-left corner, as set by setLocalPoint.
     */
    private Constants.Point touchPoint;
    private Rect windowFrame;

    public ImageComparatorGestureHandler(LEImageComparator layoutElement) {
        super(layoutElement);
        this.touchPoint = new Constants.Point();
        this.screenLocation = new int[2];
        this.windowFrame = new Rect();
        this.downTime = 0L;
        this.beforeGalleryPressed = false;
        this.afterGalleryPressed = false;
    }

    @Override
    public final boolean isHandledScroll(GestureType gestureType, Direction direction) {
        return false;
    }

    @Override
    public final boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point p) {
        // A gesture pressed on a gallery must be closed with an up event on any
        // TouchUp, even one outside the gallery areas, or the gallery is left in a pressed state.
        boolean consumed = super.beginGesture(gestureType, direction, p);
        boolean inAfterGalleryArea = false;
        if (gestureType == GestureType.TouchUp && this.beforeGalleryPressed) {
            simulateGalleryTouch(this._layoutElement.getBeforeGallery(), MotionEvent.ACTION_UP, p.x, p.y);
            this.beforeGalleryPressed = false;
        }
        if (gestureType == GestureType.TouchUp && this.afterGalleryPressed) {
            simulateGalleryTouch(this._layoutElement.getAfterGallery(), MotionEvent.ACTION_UP, p.x, p.y);
            this.afterGalleryPressed = false;
        }
        if (consumed) {
            // The comparator's screen location must be fetched before setLocalPoint, which
            // subtracts it from the raw coordinates.
            this._layoutElement.getLocationOnScreen(this.screenLocation);
            setLocalPoint(p.x, p.y);
            boolean inBeforeGalleryArea = false;
            if (this._layoutElement.hasMultipleImages() && this._layoutElement.isSelectorsVisible()) {
                // The before area is the left half, from just above the selectors container to the
                // bottom, with 1 px of slack. For example, an 800x600 comparator with a 100 px
                // container gives x 0..400 and y 500..600.
                int beforeGalleryOffsetY = this._layoutElement.getHeight() - this._layoutElement.getSelectorsContainer().getHeight() - 1;
                int beforeGalleryWidth = this._layoutElement.getWidth() / 2;
                int beforeGalleryHeight = this._layoutElement.getHeight();
                if (this.touchPoint.x > -1.0d && this.touchPoint.y > beforeGalleryOffsetY && this.touchPoint.x < beforeGalleryWidth + 1 && this.touchPoint.y < beforeGalleryHeight + 1) {
                    inBeforeGalleryArea = true;
                } else {
                    inBeforeGalleryArea = false;
                }
            }
            if (!inBeforeGalleryArea || !this._layoutElement.isSelectorsVisible()) {
                if (this._layoutElement.hasMultipleImages() && this._layoutElement.isSelectorsVisible()) {
                    // The after area mirrors it on the right half; with the same numbers x runs
                    // 400..800 and y 500..600, so the column x=400 counts as before, since that
                    // area is checked first.
                    int afterGalleryLeft = this._layoutElement.getWidth() / 2 - 1;
                    int afterGalleryTop = this._layoutElement.getHeight() - this._layoutElement.getSelectorsContainer().getHeight() - 1;
                    int afterGalleryRight = this._layoutElement.getWidth() + 1;
                    int afterGalleryBottom = this._layoutElement.getHeight() + 1;
                    if (this.touchPoint.x > afterGalleryLeft && this.touchPoint.y > afterGalleryTop && this.touchPoint.x < afterGalleryRight && this.touchPoint.y < afterGalleryBottom) {
                        inAfterGalleryArea = true;
                    }
                }
                if (!inAfterGalleryArea || !this._layoutElement.isSelectorsVisible()) {
                    // Comparator gestures are handled only when no bitmap is missing; otherwise
                    // every gesture falls through to consumed = false below.
                    if (!this._layoutElement.hasMissingBitmaps()) {
                        if (gestureType == GestureType.ScrollHorizontal) {
                            consumed = true;
                            this._layoutElement.getWindowVisibleDisplayFrame(this.windowFrame);
                            int windowWidth = this.windowFrame.right - this.windowFrame.left;
                            // The edge rule applies only when the comparator is wider than the
                            // visible window. For example, a 1000 px window gives a 150 px limit,
                            // so scrolls starting with x strictly between 0 and 150, or between
                            // 850 and 1000, are left unconsumed.
                            if (this._layoutElement.getWidth() > windowWidth) {
                                // Scrolls starting within 15% of either window edge are not handled here
                                int scrollLimit = (int) (0.15d * windowWidth);
                                if (p.x > 0.0d && p.x < scrollLimit) {
                                    consumed = false;
                                } else if (p.x > windowWidth - scrollLimit && p.x < windowWidth) {
                                    consumed = false;
                                }
                            }
                            if (consumed) {
                                this._layoutElement.advanceNow();
                                this._layoutElement.fadeOutHeader();
                            }
                            return consumed;
                        }
                        if (gestureType == GestureType.SingleTapUpConfirmed) {
                            boolean inSelectorAreaBottom = false;
                            if (this._layoutElement.hasMultipleImages()) {
                                // A tap in the bottom quarter shows the selectors instead of
                                // moving the cursor; on a 600 px high comparator, for example,
                                // that is y strictly between 450 and 600.
                                int selectorAreaEnd = (int) (0.75d * this._layoutElement.getHeight());
                                int selectorAreaRight = this._layoutElement.getWidth();
                                int selectorAreaBottom = this._layoutElement.getHeight();
                                if (this.touchPoint.x > 0.0d && this.touchPoint.y > selectorAreaEnd && this.touchPoint.x < selectorAreaRight && this.touchPoint.y < selectorAreaBottom) {
                                    inSelectorAreaBottom = true;
                                }
                            }
                            if (inSelectorAreaBottom) {
                                this._layoutElement.showSelectors();
                                return consumed;
                            }
                            this._layoutElement.advanceNow();
                            this._layoutElement.fadeOutHeader();
                            this._layoutElement.setCursorFromPoint(this.touchPoint);
                            return consumed;
                        }
                        if (gestureType == GestureType.DoubleTap) {
                            if (this._layoutElement.isFullscreenable()) {
                                this._layoutElement.startFullscreen();
                                return consumed;
                            }
                            return false;
                        }
                    }
                    consumed = false;
                } else if (gestureType == GestureType.OnDown && !this.afterGalleryPressed) {
                    this.downTime = SystemClock.uptimeMillis();
                    simulateGalleryTouch(this._layoutElement.getAfterGallery(), MotionEvent.ACTION_DOWN, p.x, p.y);
                    this.afterGalleryPressed = true;
                } else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed) {
                    consumed = true;
                } else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale) {
                    // Vertical scroll or pinch cancels the synthetic press and hands
                    // the gesture back.
                    simulateGalleryTouch(this._layoutElement.getAfterGallery(), MotionEvent.ACTION_CANCEL, p.x, p.y);
                    this.afterGalleryPressed = false;
                    consumed = false;
                } else {
                    consumed = false;
                }
            } else if (gestureType == GestureType.OnDown && !this.beforeGalleryPressed) {
                this.downTime = SystemClock.uptimeMillis();
                simulateGalleryTouch(this._layoutElement.getBeforeGallery(), MotionEvent.ACTION_DOWN, p.x, p.y);
                this.beforeGalleryPressed = true;
            } else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed) {
                consumed = true;
            } else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale) {
                simulateGalleryTouch(this._layoutElement.getBeforeGallery(), MotionEvent.ACTION_CANCEL, p.x, p.y);
                this.beforeGalleryPressed = false;
                consumed = false;
            } else {
                consumed = false;
            }
        }
        return consumed;
    }

    @Override
    public final int scrollHorizontal(MotionEvent e, float distanceX) {
        // Only single-pointer moves are processed; multi-touch moves return CONSUMED without any
        // effect.
        int result = GestureResult.CONSUMED;
        if (e.getPointerCount() == 1) {
            this._layoutElement.getLocationOnScreen(this.screenLocation);
            setLocalPoint(e.getX(), e.getY());
            // While a synthetic press is active, the move goes to that gallery; the result is
            // IGNORED when the gallery accepts the event and CONSUMED when it does not.
            if (this.beforeGalleryPressed) {
                result = simulateGalleryTouch(this._layoutElement.getBeforeGallery(), MotionEvent.ACTION_MOVE, e.getX(), e.getY()) ? GestureResult.IGNORED : GestureResult.CONSUMED;
            } else if (this.afterGalleryPressed) {
                result = simulateGalleryTouch(this._layoutElement.getAfterGallery(), MotionEvent.ACTION_MOVE, e.getX(), e.getY()) ? GestureResult.IGNORED : GestureResult.CONSUMED;
            } else {
                // With an exact LayoutContainer parent the cursor jumps to the finger; under other
                // parents it moves relative to the scroll distance.
                if (this._layoutElement.getParent().getClass().equals(LayoutContainer.class)) {
                    this._layoutElement.setCursorFromPoint(this.touchPoint);
                } else {
                    LEImageComparator comparator = this._layoutElement;
                    if (!comparator.hasMissingBitmaps() && comparator.beforeBitmap.loaded() && comparator.afterBitmap.loaded()) {
                        // The before drawable's level (0..10000) shifts by -distanceX as a
                        // fraction of the before image's width, clamped to 0..10000. For example,
                        // level 5000, width 1000 px and distanceX -100 give 5000 + 0.1 * 10000 =
                        // 6000.
                        comparator.setCursorPosition(Math.max(0, Math.min(10000, (int) (comparator.beforeImage.getDrawable().getLevel() + ((-distanceX) / comparator.beforeImage.getWidth()) * 10000.0f))));
                    }
                }
                // Without a gallery press the result is always IGNORED, even when neither cursor
                // branch ran.
                result = GestureResult.IGNORED;
            }
        }
        return result;
    }

    private void setLocalPoint(double x, double y) {
        this.touchPoint.x = (int) (x - this.screenLocation[0]);
        this.touchPoint.y = (int) (y - this.screenLocation[1]);
    }

    private boolean simulateGalleryTouch(GalleryAbsSpinnerNoInteraction gallery, int action, float x, float y) {
        // Overwrites the shared screenLocation with the gallery's own position to turn raw
        // coordinates into gallery-local ones.
        gallery.getLocationOnScreen(this.screenLocation);
        // Every event in one press shares downTime, so the gallery sees down, moves and up as one
        // gesture.
        MotionEvent event = MotionEvent.obtain(this.downTime, SystemClock.uptimeMillis(), action, x - this.screenLocation[0], y - this.screenLocation[1], 0);
        boolean touchEventResult = gallery.simulateTouchEvent(event);
        // The event is recycled right after dispatch, so the gallery must not keep a reference to
        // it.
        event.recycle();
        return touchEventResult;
    }
}
