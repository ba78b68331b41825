/*
 * Routes touch gestures for one LayoutContainer: beginGesture tests the touch point against the
 * parent screen bounds, then starts zoom, scroll, tap, long-press or double-tap handling and
 * brackets it with startInteraction and endInteraction. The scale and scroll callbacks move the
 * content while a gesture runs, and endGesture settles the position, winds back over-zoom and
 * reports the end. fling turns a release velocity into a target offset and duration for the fling
 * animation. The zoomActive flag is set when a pinch begins and cleared on TouchUp, and it links
 * the pinch to later long presses.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.DeviceUtils;

public class NavigationGestureHandler implements GestureHandler {

    /**
     * True from the start of a pinch until the next TouchUp; while set, a long press does not
     * trigger a reading motion.
     */
    private boolean zoomActive;
    protected LayoutContainer layoutContainer;

    public NavigationGestureHandler(LayoutContainer layoutContainer) {
        this.layoutContainer = layoutContainer;
    }

    public final LayoutContainer getLayoutContainer() {
        return layoutContainer;
    }

    @Override
    public boolean isHandledScroll(GestureType gesture, Direction direction) {
        return layoutContainer.canScroll(direction);
    }

    @Override
    public boolean isContainsGesture(Constants.Point gesturePosition) {
        return layoutContainer.getParentBoundsInScreenUpdate().contains(gesturePosition);
    }

    @Override
    public boolean beginGesture(GestureType gesture, Direction direction, Constants.Point gesturePosition) {
        // A touch outside the parent bounds skips every branch and falls through to endInteraction
        // below, unless it is an OnDown.
        boolean result = layoutContainer.getParentBoundsInScreenUpdate().contains(gesturePosition);

        if (result) {
            result = false;

            // A pinch is taken only when the container and the reader settings both allow zoom;
            // otherwise result stays false.
            if (gesture == GestureType.Scale && layoutContainer.isZoomEnabled() && layoutContainer.getPageModel().getReaderSettings().canZoom()) {
                result = true;
                zoomActive = true;
                layoutContainer.startInteraction();
            } else if (gesture == GestureType.ScrollHorizontal) {
                result = isHandledScroll(gesture, direction);

                if (result) {
                    layoutContainer.startInteraction();
                }
            } else if (gesture == GestureType.ScrollVertical) {
                result = isHandledScroll(gesture, direction);

                if (result) {
                    layoutContainer.startInteraction();
                }
            } else if (gesture == GestureType.SingleTapUpConfirmed) {
                ReadingMotion detectedReadingMotion = layoutContainer.getReadingMotionAt(gesturePosition);

                // A tap on no reading motion is left to the pager (it shows or hides the bars).
                result = detectedReadingMotion != null;

                if (detectedReadingMotion != null) {
                    layoutContainer.getReflowDetector().handleReadingMotion(layoutContainer, detectedReadingMotion, gesturePosition, gesture);
                }
            } else if (gesture == GestureType.LongPress) {
                // A long press inside the bounds is always claimed, even when no reading motion is
                // found or a pinch is in progress.
                result = true;

                ReadingMotion detectedReadingMotion = layoutContainer.getReadingMotionAt(gesturePosition);

                if (detectedReadingMotion != null && !zoomActive) {
                    layoutContainer.getReflowDetector().handleReadingMotion(layoutContainer, detectedReadingMotion, gesturePosition, gesture);
                }
            } else if (gesture == GestureType.TouchUp) {
                result = true;
                zoomActive = false;
            } else if (gesture == GestureType.DoubleTap) {

                ReadingMotion doubleTapMotion = layoutContainer.getReadingMotionAt(gesturePosition);
                if (doubleTapMotion != null) {
                    layoutContainer.getReflowDetector().handleReadingMotion(layoutContainer, doubleTapMotion, gesturePosition, gesture);
                }

                // A double tap on a reading motion only triggers that motion; zoom toggling needs
                // empty space, no running animation and zoom allowed by the settings.
                if (doubleTapMotion == null && !layoutContainer.getAnimationsManager().isAnimating() && layoutContainer.getPageModel().getReaderSettings().canZoom()) {

                    double currentScale = layoutContainer.getScale();
                    // Above scale 1 the double tap zooms out toward 0.5, otherwise in to
                    // getZoomMax; the target is passed to clampScaleFactor as a ratio to the
                    // current scale and multiplied back, e.g. current 2 and target 0.5 give a
                    // factor of 0.25 to clamp.
                    boolean canZoomedOut = layoutContainer.getScale() > 1;
                    float zoomScale = canZoomedOut ? 0.5F : (float) layoutContainer.getZoomMax();
                    zoomScale = (float) (currentScale * layoutContainer.clampScaleFactor(zoomScale / currentScale));

                    Point screenCenter = DeviceUtils.getDisplaySize(layoutContainer.getContext());
                    double screenCenterX = screenCenter.x / 2.0;
                    double screenCenterY = screenCenter.y / 2.0;


                    //Get bounds of the content
                    RectF theoricalBounds = layoutContainer.getBounds().toRectF();

                    // When zooming out of a PDF, the animation frames the current page's rect
                    // inside the spread instead of scaling around the tap.
                    if (canZoomedOut && layoutContainer.currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                        Constants.Rect pdfBounds = layoutContainer.getRelativeCurrentPageBoundsInSpread();
                        layoutContainer.updateZoomBounds();
                        layoutContainer.getAnimationsManager().zoomToRect(pdfBounds, zoomScale);
                    } else {
                        //Translate bounds to center on screen center
                        Matrix translateMatrix = new Matrix();
                        // Shifts the content so the tapped point lands on the screen center, e.g.
                        // a tap at (300,500) on a 1080x1920 display moves the bounds by (240,460).
                        translateMatrix.postTranslate((float) -(gesturePosition.x - screenCenterX), (float) -(gesturePosition.y - screenCenterY));
                        translateMatrix.mapRect(theoricalBounds);

                        //Scale bounds around screen center
                        translateMatrix.reset();
                        // Scaling by the new-to-old scale ratio about the screen center keeps the
                        // tapped content centered, so the mapped left and top become the
                        // animation's target origin.
                        translateMatrix.postScale((float) (zoomScale / layoutContainer.getScale()), (float) (zoomScale / layoutContainer.getScale()), (float) screenCenterX, (float) screenCenterY);
                        translateMatrix.mapRect(theoricalBounds);

                        layoutContainer.getAnimationsManager().animateTo(theoricalBounds.left, theoricalBounds.top, zoomScale, false);
                    }
                }

                result = true;
            } else if (gesture == GestureType.OnDown) {

                // A new touch stops every running animation so the finger takes over the content
                // where it currently is.
                layoutContainer.getAnimationsManager().cancelZoomAnimation();
                layoutContainer.getAnimationsManager().cancelFlingAnimation();
                layoutContainer.getAnimationsManager().cancelScrollAnimation();
                layoutContainer.getAnimationsManager().cancelBounceAnimation();
                layoutContainer.startInteraction();
                layoutContainer.refreshVisibleArea();
            }

            if (result) {
                layoutContainer.notifyGestureBegan(gesture, direction, gesturePosition);
            }
        }

        // OnDown returns false but keeps the interaction started above open; any other refused
        // gesture closes it.
        if (!result) {
            if (gesture != GestureType.OnDown) {
                layoutContainer.endInteraction();
            }

        }
        return result;
    }

    @Override
    public boolean endGesture(GestureType gesture, Direction direction) {

        boolean result = true;

        // Leaves the interaction open while an animation still runs, so that animation can finish
        // it.
        if (gesture == GestureType.Scale || gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical) {
            if (!layoutContainer.getAnimationsManager().isAnimating()) {
                layoutContainer.endInteraction();
            }
        }

        if (gesture == GestureType.Scale) {
            //Animate back to the maximum zoom when over the zoom limit
            layoutContainer.back();
        }

        // Flings are settled here as well, so the content can come to rest on a valid scroll
        // position.
        if (gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical || gesture == GestureType.Fling) {
            layoutContainer.settleScroll(direction);
        }

        // Runs for every gesture type, and endGesture always returns true.
        layoutContainer.finishGesture(gesture);
        layoutContainer.notifyGestureEnded(gesture, direction);

        return result;
    }

    @Override
    public int scale(float scaleChange, float focusX, float focusY) {
        // A SubLayoutContainer defaults to PASS_THROUGH and any other container to CONSUMED;
        // IGNORED is returned only when applyScale reports success.
        int result = layoutContainer instanceof SubLayoutContainer ? GestureResult.PASS_THROUGH : GestureResult.CONSUMED;

        if (layoutContainer.isZoomEnabled() && layoutContainer.getPageModel().getReaderSettings().canZoom() && layoutContainer.applyScale(focusX, focusY, scaleChange, true)) {
            result = GestureResult.IGNORED;
        }
        return result;
    }

    @Override
    public int scrollHorizontal(MotionEvent e, float distance) {

        // Returns IGNORED when the container moved and PASS_THROUGH when it could not, refreshing
        // the visible area in both cases.
        boolean scrolled = layoutContainer.scrollHorizontally(distance);
        layoutContainer.refreshVisibleArea();

        return scrolled ? GestureResult.IGNORED : GestureResult.PASS_THROUGH;
    }

    @Override
    public int scrollVertical(MotionEvent e, float distance) {
        boolean scrolled = layoutContainer.scrollVertically(distance);
        layoutContainer.refreshVisibleArea();

        return scrolled ? GestureResult.IGNORED : GestureResult.PASS_THROUGH;
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {

        // Stays false, so fling returns false whether it animates locally or delegates.
        boolean propagateFling = false;

        if (!layoutContainer.isFlingDelegated()) {
            AnimationsManager animationsManager = layoutContainer.getAnimationsManager();
            animationsManager.cancelFlingAnimation();

            // The fling speed is the length of the velocity vector, e.g. (300, 400) gives 500.
            float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

            // Duration in ms is 1000 * exp(ln(v * INFLEXION / PHYSICAL_COEF) / (DECELERATION_RATE
            // - 1)), using the decay constants from AnimationsManager.
            double intermediate_result_time = Math.log(velocity * AnimationsManager.INFLEXION / AnimationsManager.PHYSICAL_COEF);
            int time = (int) (1000 * Math.exp(intermediate_result_time / (AnimationsManager.DECELERATION_RATE - 1)));


            // A unit vector splits the travel distance between the axes; at zero speed both
            // components are 1 to avoid dividing by zero.
            float velocityXUnit = (velocity == 0) ? 1 : velocityX / velocity;
            float velocityYUnit = (velocity == 0) ? 1 : velocityY / velocity;

            // Travel distance is PHYSICAL_COEF * exp(log term * DECELERATION_RATE /
            // (DECELERATION_RATE - 1)), the same value for both axes before the unit vector is
            // applied.
            double intermediate_result_px = (AnimationsManager.PHYSICAL_COEF * Math.exp(intermediate_result_time * (AnimationsManager.DECELERATION_RATE / (AnimationsManager.DECELERATION_RATE - 1))));
            int fromXVelocity = (int) intermediate_result_px;
            int fromYVelocity = (int) intermediate_result_px;

            int finalX = fromXVelocity;
            int finalY = fromYVelocity;

            Constants.Rect nextContentPosition = animationsManager.container.getBounds();

            int read_x = (int) (nextContentPosition.origin.x + Math.round(finalX * velocityXUnit));
            int read_y = (int) (nextContentPosition.origin.y + Math.round(finalY * velocityYUnit));

            Page pageModel = animationsManager.container.getPageModel();

            // In paged, bounds-restricted mode with a non-empty spread, the horizontal target is
            // kept inside the current page of the spread.
            if (pageModel instanceof Spread && !((Spread) pageModel).getPages().isEmpty()
                    && !animationsManager.container.isContinuousScrollEnabled() && animationsManager.container.isPageBoundsRestricted()) {

                int currentSpreadPositionIndex = animationsManager.container.getCurrentPageIndexInSpread();
                Page currentSpreadPosition = ((Spread) pageModel).getPages().get(currentSpreadPositionIndex);

                double scale = animationsManager.container.getScreenFitScale();
                double baseSpreadWidth = scale * currentSpreadPosition.getSize().width;
                double spreadWidth = baseSpreadWidth * animationsManager.container.getScale();

                double spreadPositionX = ((Spread) pageModel).getXPositionForPage(currentSpreadPositionIndex);
                Constants.Rect parentBounds = animationsManager.container.getParentBounds();

                // Offsets are scaled by screen-fit scale times zoom, and content origins are
                // negative, so the allowed x range runs from -baseOffset down to -(maxOffset - 1).
                double baseOffset = spreadPositionX * (scale * animationsManager.container.getScale());
                double maxOffset = baseOffset + spreadWidth - parentBounds.size.width;

                //Restrict offset to spread bounds
                int restrictedX = Math.max(Math.min(read_x, (int) -(baseOffset)), (int) -(Math.round(maxOffset - 1)));

                double distance = Math.abs(nextContentPosition.origin.x - read_x);
                double restrictedDistance = Math.abs(nextContentPosition.origin.x - restrictedX);

                //Shorten the animation in proportion to the restricted distance
                if (distance > 0) {
                    // Keeps speed consistent when the target is clipped, with a 200 ms floor, e.g.
                    // 1200 ms over 1000 px clipped to 250 px gives 300 ms.
                    time = Math.max((int) (time * restrictedDistance / distance), 200);
                }
                read_x = restrictedX;
            }


            animationsManager.flingAnimation.startAnimation((float) nextContentPosition.origin.x, read_x, (float) nextContentPosition.origin.y, read_y, time);
        } else {
            // A delegated fling hands the raw velocities to the AnimationsManager without
            // computing a local target.
            layoutContainer.getAnimationsManager().delegateFling(velocityX, velocityY, null);
        }

        return propagateFling;
    }
}
