/*
 * Routes gestures on an image collection element to its click actions, its slideshow and its
 * pager. A confirmed single tap runs the click actions of the collection and then those of the
 * current image. A horizontal scroll stops the slideshow and the end of one reschedules it, and a
 * double tap opens full screen when the description allows it. Scroll, fling and scale go to
 * pagerGesture only when the description allows scrolling; otherwise they are consumed or refused.
 * pagerGesture must be assigned before endGesture or any gesture on a scrollable collection
 * arrives, because those paths dereference it.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.gesture.PagerGesture;

import java.util.List;

public final class ImagesCollectionGestureListener extends GestureHandler<LEImagesCollection> {

    /**
     * Assigned by the owning LEImagesCollection right after it builds this listener, and set to
     * null when that element is destroyed.
     */
    PagerGesture pagerGesture;

    public ImagesCollectionGestureListener(LEImagesCollection layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(GestureHandler.GestureType gestureType, GestureHandler.Direction direction, Constants.Point point) {
        boolean rtn = false;
        // Nothing below runs unless the base handler accepts the gesture, in which case the result
        // starts as false.
        if (super.beginGesture(gestureType, direction, point)) {
            rtn = false;

            if (gestureType == GestureHandler.GestureType.SingleTapUpConfirmed) {
                // Collection-level click actions run before those of the current image.
                List<AveActionDescription> aveActions = ((LEImageCollectionDescription) _layoutElement.getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription aveActionDescription : aveActions) {
                    _layoutElement.performOnAveAction(aveActionDescription);
                }

                LEImageDescription iD = _layoutElement.getCurrentLEImageDescription();
                List<AveActionDescription> currentImageActions = null;
                if (iD != null) {
                    currentImageActions = iD.getAveActions(AveActionDescription.TriggerType.Click);
                    for (AveActionDescription aveActionDescription : currentImageActions) {
                        _layoutElement.performOnAveAction(aveActionDescription);
                    }
                    // The tap counts as handled when either list held an action. With no current
                    // image the result stays false even if collection actions ran.
                    rtn = aveActions.size() > 0 || currentImageActions.size() > 0;
                }
            }
            // When scrolling is allowed, the pager's answer replaces any result set by the tap
            // branch above.
            if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
                // Stop slideshow on scroll.
                if(gestureType == GestureHandler.GestureType.ScrollHorizontal) {
                    _layoutElement.cancelSlideshow();
                }
                rtn = this.pagerGesture.beginGesture(gestureType, direction, point);
            }
            // A double tap returns true only on a full-screen collection; otherwise the earlier
            // result is kept.
            if (gestureType.equals(GestureHandler.GestureType.DoubleTap)) {
                if (_layoutElement.getLayoutElementDescription().isFullScreen()) {
                    _layoutElement.openFullScreen();
                    rtn = true;
                }
            }

        }
        return rtn;
    }

    @Override
    public boolean endGesture(GestureHandler.GestureType gestureType, GestureHandler.Direction direction) {
        // Only the end of a horizontal scroll on a scrollable collection reschedules the
        // slideshow, which pairs with the cancel in beginGesture.
        if (_layoutElement.getLayoutElementDescription().isCanScroll() && gestureType == GestureHandler.GestureType.ScrollHorizontal) {
            // Restart slideshow.
            _layoutElement.scheduleSlideshow();
        }
        // Forwarded to the pager whether or not the collection can scroll.
        return this.pagerGesture.endGesture(gestureType, direction);
    }

    @Override
    public boolean isHandledScroll(GestureHandler.GestureType gestureType, GestureHandler.Direction direction) {
        // Every scroll is reported as handled whatever its type or direction; the scroll methods
        // below then either forward it or consume it.
        return true;
    }

    @Override
    public int scrollHorizontal(MotionEvent e, float distance) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            return this.pagerGesture.scrollHorizontal(e, distance);
        } else {
            // Without scrolling the movement is swallowed here rather than passed to the pager.
            return GestureHandler.GestureResult.CONSUMED;
        }
    }

    @Override
    public int scrollVertical(MotionEvent e, float distance) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            return this.pagerGesture.scrollVertical(e, distance);
        } else {
            return GestureHandler.GestureResult.CONSUMED;
        }
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            return this.pagerGesture.fling(velocityX, velocityY);
        } else {
            // A fling on a non-scrollable collection returns false, while scrolls and scales
            // report CONSUMED.
            return false;
        }
    }

    @Override
    public int scale(float scaleFactor, float x, float y) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            // Pinch scaling follows the same rule as scrolling: it goes to the pager only when
            // scrolling is allowed.
            return this.pagerGesture.scale(scaleFactor, x, y);
        } else {
            return GestureHandler.GestureResult.CONSUMED;
        }
    }

}
