/*
 * Runs a platform ValueAnimator from 0 to 1 and turns each frame's fraction into values between
 * the start and end arrays, which it hands to every registered listener. startAnimation builds and
 * starts the animator, and applySeek does the math: it stores the fraction in _seek, flips it when
 * reversed, eases it, then interpolates each element. _animator and _seek are the shared state.
 * The first tells whether a run exists, and the second lets a later start pick up where the last
 * run left off. No field is guarded by a lock, so calls belong on the thread the animator reports
 * on.
 */
package com.ralvavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.ralvavan.easing.Easing;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates values from their start to their end over a duration, on the main thread, and tells
 * its listeners each new value.
 */
public class AnimationMultiple
{
    /**
     * Told each time the values change.
     */
    public interface OnAnimationMultipleChangedListener
    {
        void onAnimationMultipleChanged(Object sender, float[] values);
    }

    /**
     * Told of the values and of the animation's start, end (it ran to its end) and stop (it was
     * stopped before).
     */
    public interface AnimationMultipleListener extends OnAnimationMultipleChangedListener
    {
        void onAnimationMultipleStarted(Object sender);

        void onAnimationMultipleEnded(Object sender);

        void onAnimationMultipleStopped(Object sender);
    }

    /**
     * Kept without nulls or duplicates. Only listeners that also implement
     * AnimationMultipleListener get the start, end and stop calls; the others get values only.
     */
    private final List<OnAnimationMultipleChangedListener> _listeners = new ArrayList<OnAnimationMultipleChangedListener>();
    /**
     * Start and end values, paired by index. Both are set together, as one-element arrays, by the
     * constructor and by startAnimation(float, float, long), so their lengths match.
     */
    private float[] _from;
    private float[] _to;
    private long _duration;
    private boolean _loop;
    private boolean _reversed;
    private boolean _autoReversed;
    private Easing _easing = Easing.LINEAR;
    private ValueAnimator _animator;
    /**
     * True only while stopAnimation's cancel is in progress, so the end callback reached from that
     * cancel reports a stop instead of an end.
     */
    private boolean _stopping;
    /**
     * Last fraction applied, from 0 to 1. With auto-reverse it falls back toward 0 on the return
     * leg.
     */
    private float _seek;

    public AnimationMultiple()
    {
        this(0f, 1f, 0);
    }

    public AnimationMultiple(float from, float to, long duration)
    {
        this._from = new float[] { from };
        this._to = new float[] { to };
        this._duration = duration;
    }

    public void addAnimationMultipleListener(OnAnimationMultipleChangedListener listener)
    {
        if (listener != null && !this._listeners.contains(listener))
        {
            this._listeners.add(listener);
        }
    }

    /** Whether the animation starts again once at its end, until stopped. */
    public void setLoop(boolean loop)
    {
        this._loop = loop;
    }

    /** Whether the animation runs from the end values to the start values. */
    public void setReversed(boolean reversed)
    {
        this._reversed = reversed;
    }

    /** Whether the animation, once at its end, runs back to its start before ending. */
    public void setAutoReversed(boolean autoReversed)
    {
        this._autoReversed = autoReversed;
    }

    public void setAnimationEasing(Easing easing)
    {
        this._easing = easing;
    }

    /**
     * Sets new start and end values and duration, then starts.
     */
    public void startAnimation(float from, float to, long duration)
    {
        // Stopping first ends any current run with a stop call. Clearing _seek then makes the new
        // run begin at 0 instead of resuming the old position.
        this.stopAnimation();
        this._from = new float[] { from };
        this._to = new float[] { to };
        this._duration = duration;
        this._seek = 0f;
        this.startAnimation();
    }

    /**
     * Starts from the current position (a paused animation resumes).
     */
    public void startAnimation()
    {
        // A paused run keeps its animator, so it resumes in place instead of a new animator being
        // built. A run that is already going is left alone.
        if (this._animator != null && this._animator.isPaused())
        {
            this._animator.resume();
            return;
        }
        if (this.isAnimationRunning())
        {
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(this._duration);
        // A null interpolator gives linear timing, which leaves all shaping to _easing in
        // applySeek.
        animator.setInterpolator(null);
        if (this._autoReversed)
        {
            animator.setRepeatMode(ValueAnimator.REVERSE);
            // REVERSE with one repeat plays 0 to 1 and then 1 to 0 once. With loop on, it keeps
            // bouncing until stopped.
            animator.setRepeatCount(this._loop ? ValueAnimator.INFINITE : 1);
        }
        else if (this._loop)
        {
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                AnimationMultiple.this.applySeek((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                for (OnAnimationMultipleChangedListener listener : AnimationMultiple.this.copyListeners())
                {
                    if (listener instanceof AnimationMultipleListener)
                    {
                        ((AnimationMultipleListener) listener).onAnimationMultipleStarted(AnimationMultiple.this);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // A stop followed by a new start may already have replaced _animator, so the field
                // is cleared only while it still refers to this run.
                if (AnimationMultiple.this._animator == animator)
                {
                    AnimationMultiple.this._animator = null;
                }
                // Read before notifying, because cancel sets the flag only for the span of its own
                // call.
                boolean stopped = AnimationMultiple.this._stopping;
                for (OnAnimationMultipleChangedListener listener : AnimationMultiple.this.copyListeners())
                {
                    if (listener instanceof AnimationMultipleListener)
                    {
                        if (stopped)
                        {
                            ((AnimationMultipleListener) listener).onAnimationMultipleStopped(AnimationMultiple.this);
                        }
                        else
                        {
                            ((AnimationMultipleListener) listener).onAnimationMultipleEnded(AnimationMultiple.this);
                        }
                    }
                }
            }
        });
        this._animator = animator;
        animator.start();
        // Resumes from the last position. With _seek 0.4 and a duration of 1000 ms, the run jumps
        // to 400 ms and 600 ms remain. A seek of 0 or 1 starts from the beginning, so a run that
        // reached its end plays again in full. Auto-reversed runs always start from the beginning.
        if (this._seek > 0f && this._seek < 1f && !this._autoReversed)
        {
            animator.setCurrentFraction(this._seek);
        }
    }

    /**
     * Stops where it is; the stop is told to the listeners.
     */
    public void stopAnimation()
    {
        if (this._animator != null)
        {
            // ValueAnimator.cancel invokes the end callback before it returns, so this flag tells
            // that callback to report a stop. The finally block resets the flag and the field even
            // if a listener throws.
            this._stopping = true;
            try
            {
                this._animator.cancel();
            }
            finally
            {
                this._stopping = false;
                this._animator = null;
            }
        }
    }

    public void pauseAnimation()
    {
        // The animator is kept so that startAnimation resumes it. isAnimationRunning reports false
        // meanwhile.
        if (this._animator != null)
        {
            this._animator.pause();
        }
    }

    public boolean isAnimationRunning()
    {
        return this._animator != null && this._animator.isStarted() && !this._animator.isPaused();
    }

    /**
     * @return the position reached, from 0 (start) to 1 (end)
     */
    public float getSeek()
    {
        return this._seek;
    }

    /**
     * Moves to the position (0 start, 1 end) and tells the values.
     */
    public void seekTo(float position)
    {
        // Moving the animator keeps a running or paused run in step. applySeek is still called
        // directly, so listeners get the values even when no animator exists.
        if (this._animator != null)
        {
            this._animator.setCurrentFraction(position);
        }
        this.applySeek(position);
    }

    public void seekToStart()
    {
        this.seekTo(0f);
    }

    private void applySeek(float position)
    {
        this._seek = position;
        // Reversal flips the position before easing. A position of 0.25 reversed eases 0.75, which
        // with linear easing from 0 to 100 gives 75.
        float eased = this._easing.ease(this._reversed ? 1f - position : position);
        // A fresh array on each call, so a listener may keep the one it receives.
        float[] values = new float[this._from.length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = this._from[i] + (this._to[i] - this._from[i]) * eased;
        }
        for (OnAnimationMultipleChangedListener listener : this.copyListeners())
        {
            listener.onAnimationMultipleChanged(this, values);
        }
    }

    private List<OnAnimationMultipleChangedListener> copyListeners()
    {
        // Listeners are walked over this copy, so one can add listeners inside its own callback
        // without breaking the iteration.
        return new ArrayList<OnAnimationMultipleChangedListener>(this._listeners);
    }
}
