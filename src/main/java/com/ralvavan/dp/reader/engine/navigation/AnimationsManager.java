/*
 * Animates a LayoutContainer's content with ValueAnimators. Each one runs t from 0 to 1 and moves
 * the origin x, y and the scale from their values when the animator was built to a target. Each
 * step goes through setScaleAndPosition, and an optional listener receives [x, y, scale]. Zoom,
 * scroll and bounce each keep one animator slot, and starting an animation replaces only its own
 * slot. Flings go through FlingAnimation and keep the scale fixed. All animators share one
 * notifier, which reports start, stop and end, then calls the container's endInteraction.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;

/**
 * Runs the zoom, scroll, bounce and fling animations of one {@link LayoutContainer}. Each moves
 * the content origin and scale together; the listener is told with this manager as sender.
 */
public final class AnimationsManager {

    /**
     * Fling physics, as in the platform's scroller: deceleration exponent, inflexion point and the
     * physical coefficient (gravity, inches per metre, 160 dpi and friction).
     */
    public static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    public static final float INFLEXION = 0.35f;
    public static final float PHYSICAL_COEF = 9.80665f * 39.37f * 160.0f * 0.84f;

    public final LayoutContainer container;

    /**
     * Holds the fling animator, which is checked by isAnimating and cancelled by
     * cancelFlingAnimation.
     */
    public final FlingAnimation flingAnimation = new FlingAnimation();

    private AnimationMultiple.AnimationMultipleListener animationListener;

    /**
     * Takes the flings of a container that delegates them.
     */
    public GestureHandler flingDelegate;

    private ValueAnimator zoomAnimator;
    private ValueAnimator scrollAnimator;
    private ValueAnimator bounceAnimator;

    /**
     * Package-private: each LayoutContainer creates its own manager in its constructor.
     */
    AnimationsManager(LayoutContainer container) {
        this.container = container;
    }

    public void setAnimationListener(AnimationMultiple.AnimationMultipleListener listener) {
        this.animationListener = listener;
    }

    public boolean isAnimating() {
        return isRunning(this.zoomAnimator) || isRunning(this.scrollAnimator) || isRunning(this.bounceAnimator)
                || isRunning(this.flingAnimation.animator);
    }

    private static boolean isRunning(ValueAnimator animator) {
        return animator != null && animator.isRunning();
    }

    /**
     * Animates the content origin to (x, y) at a zoom scale; bounce marks a return from beyond the
     * bounds.
     */
    public void animateTo(float x, float y, float scale, boolean bounce) {
        // Zooms and bounces always take 300 ms.
        ValueAnimator animator = this.animate(x, y, scale, 300);
        if (bounce) {
            this.cancelBounceAnimation();
            this.bounceAnimator = animator;
        } else {
            this.cancelZoomAnimation();
            this.zoomAnimator = animator;
        }
        animator.start();
    }

    /**
     * Zooms so that a rect given relative to the page (0 to 1) fills the container.
     */
    public void animateToRect(Constants.Rect rect, double duration) {
        // Example: a 1000x800 page at fit 0.5 gives 500x400 content. With a 500x400 parent and
        // rect origin (0.25, 0.25), size (0.5, 0.5), the scale is min(500/250, 400/200) = 2. Then
        // x = 250 - 0.5*500*2 = -250 and y = 200 - 0.5*400*2 = -200, which centres the rect.
        double fit = this.container.getScreenFitScale();
        Constants.Size size = this.container.getPageModelSize();
        double width = size.width * fit;
        double height = size.height * fit;
        Constants.Rect parent = this.container.getParentBounds();
        double scale = Math.min(parent.size.width / (rect.size.width * width), parent.size.height / (rect.size.height * height));
        double x = parent.size.width / 2 - (rect.origin.x + rect.size.width / 2) * width * scale;
        double y = parent.size.height / 2 - (rect.origin.y + rect.size.height / 2) * height * scale;
        this.cancelScrollAnimation();
        // The fractional part of the duration is dropped by the cast to long.
        this.scrollAnimator = this.animate((float) x, (float) y, (float) scale, (long) duration);
        this.scrollAnimator.start();
    }

    /**
     * Zooms to a scale with the centre of a rect given relative to the page in the middle.
     */
    public void zoomToRect(Constants.Rect rect, float scale) {
        // Same centring as animateToRect, but the scale is given, and the animation runs in the
        // zoom slot through animateTo.
        double fit = this.container.getScreenFitScale();
        Constants.Size size = this.container.getPageModelSize();
        Constants.Rect parent = this.container.getParentBounds();
        double x = parent.size.width / 2 - (rect.origin.x + rect.size.width / 2) * size.width * fit * scale;
        double y = parent.size.height / 2 - (rect.origin.y + rect.size.height / 2) * size.height * fit * scale;
        this.animateTo((float) x, (float) y, scale, false);
    }

    /**
     * Hands a fling to the delegate, then runs the callback.
     */
    public void delegateFling(float velocityX, float velocityY, Runnable onEnd) {
        // With no delegate the fling is dropped, but onEnd still runs.
        if (this.flingDelegate != null) {
            this.flingDelegate.fling(velocityX, velocityY);
        }
        if (onEnd != null) {
            onEnd.run();
        }
    }

    public void cancelZoomAnimation() {
        cancel(this.zoomAnimator);
    }

    public void cancelScrollAnimation() {
        cancel(this.scrollAnimator);
    }

    public void cancelBounceAnimation() {
        cancel(this.bounceAnimator);
    }

    public void cancelFlingAnimation() {
        cancel(this.flingAnimation.animator);
    }

    /**
     * Called by the container's unload and resetLayout.
     */
    void cancelAll() {
        this.cancelZoomAnimation();
        this.cancelScrollAnimation();
        this.cancelBounceAnimation();
        this.cancelFlingAnimation();
    }

    private static void cancel(ValueAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    private ValueAnimator animate(final float toX, final float toY, final float toScale, long duration) {
        // The start values are read when the animator is built; callers start it right away.
        final float fromX = (float) this.container.getBounds().origin.x;
        final float fromY = (float) this.container.getBounds().origin.y;
        final float fromScale = (float) this.container.getScale();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // The default DecelerateInterpolator maps t to 1-(1-t)^2, so half the time covers three
        // quarters of the way.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                AnimationsManager.this.step(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t,
                        fromScale + (toScale - fromScale) * t);
            }
        });
        animator.addListener(this.notifier);
        return animator;
    }

    private void step(float x, float y, float scale) {
        // The container clamps the position, but the listener receives the unclamped x and y.
        this.container.setScaleAndPosition(scale, x, y);
        if (this.animationListener != null) {
            this.animationListener.onAnimationMultipleChanged(this, new float[] {x, y, scale});
        }
    }

    private final AnimatorListenerAdapter notifier = new AnimatorListenerAdapter() {
        // A single flag shared by every animator, because they all use this one notifier. It is
        // reset on each start.
        private boolean cancelled;

        @Override
        public void onAnimationStart(Animator animation) {
            this.cancelled = false;
            if (AnimationsManager.this.animationListener != null) {
                AnimationsManager.this.animationListener.onAnimationMultipleStarted(AnimationsManager.this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Android calls onAnimationEnd after onAnimationCancel; this flag keeps a cancelled
            // run from also reporting Ended.
            this.cancelled = true;
            if (AnimationsManager.this.animationListener != null) {
                AnimationsManager.this.animationListener.onAnimationMultipleStopped(AnimationsManager.this);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!this.cancelled && AnimationsManager.this.animationListener != null) {
                AnimationsManager.this.animationListener.onAnimationMultipleEnded(AnimationsManager.this);
            }
            // Runs on every end, cancelled or not.
            AnimationsManager.this.container.endInteraction();
        }
    };

    /**
     * Moves the content origin along a decelerating path, keeping the scale.
     */
    public final class FlingAnimation {
        /**
         * Null until the first fling.
         */
        ValueAnimator animator;

        public void startAnimation(final float fromX, final float toX, final float fromY, final float toY, int time) {
            AnimationsManager.this.cancelFlingAnimation();
            // The scale is read once, so the fling only pans.
            final float scale = (float) AnimationsManager.this.container.getScale();
            this.animator = ValueAnimator.ofFloat(0f, 1f);
            // A negative time becomes 0, and the animator then jumps straight to the end.
            this.animator.setDuration(Math.max(time, 0));
            // With factor DECELERATION_RATE/2 (about 1.18), the curve is
            // 1-(1-t)^DECELERATION_RATE, with the exponent about 2.36. At t = 0.5 that covers
            // about 80% of the distance.
            this.animator.setInterpolator(new DecelerateInterpolator(DECELERATION_RATE / 2));
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    AnimationsManager.this.step(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t, scale);
                }
            });
            this.animator.addListener(AnimationsManager.this.notifier);
            this.animator.start();
        }
    }
}
