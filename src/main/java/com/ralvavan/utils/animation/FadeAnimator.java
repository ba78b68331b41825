package com.ralvavan.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades a view in (then leaves it visible) or out (then leaves it invisible); a new fade waits a
 * set time after the previous one.
 */
public class FadeAnimator
{
    private final View _view;
    private long _fadeInDuration;
    private long _fadeOutDuration;
    private long _durationBetweenAnimation;
    private long _lastAnimationEnd;

    public FadeAnimator(View view)
    {
        this._view = view;
    }

    public void setFadeInDuration(long duration)
    {
        this._fadeInDuration = duration;
    }

    public void setFadeOutDuration(long duration)
    {
        this._fadeOutDuration = duration;
    }

    /**
     * Sets the least time between the end of a fade and the start of the next.
     */
    public void setDurationBetweenAnnaimation(long duration)
    {
        this._durationBetweenAnimation = duration;
    }

    /**
     * Fades the view in; it ends visible and opaque. If it is visible and opaque already, only a fade-out not
     * yet under way is cancelled.
     */
    public void makeViewVisibleAfterAnimation()
    {
        this._view.animate().cancel();
        if (this._view.getVisibility() == View.VISIBLE && this._view.getAlpha() == 1f)
        {
            return;
        }
        if (this._view.getVisibility() != View.VISIBLE)
        {
            this._view.setAlpha(0f);
            this._view.setVisibility(View.VISIBLE);
        }
        this.fade(1f, this._fadeInDuration, View.VISIBLE);
    }

    /**
     * Fades the view out; it ends invisible. Nothing is done if it is invisible already.
     */
    public void makeViewInvisibleAfterAnimation()
    {
        if (this._view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        this._view.animate().cancel();
        this.fade(0f, this._fadeOutDuration, View.INVISIBLE);
    }

    private void fade(float alpha, long duration, final int endVisibility)
    {
        long wait = this._lastAnimationEnd + this._durationBetweenAnimation - System.currentTimeMillis();
        this._view.animate().alpha(alpha).setDuration(duration).setStartDelay(Math.max(0, wait))
                .setListener(new AnimatorListenerAdapter()
                {
                    private boolean _cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        this._cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!this._cancelled)
                        {
                            FadeAnimator.this._view.setVisibility(endVisibility);
                            FadeAnimator.this._lastAnimationEnd = System.currentTimeMillis();
                        }
                    }
                });
    }
}
