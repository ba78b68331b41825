package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * LinearLayout that zooms and fades in when attached to a window and out before it leaves its
 * parent (removeFromParentView), and reports where it is in that cycle through
 * getDisplayStateType().
 */
public class RemoveableLinearLayout extends LinearLayout
{
    /** Duration of the appear and disappear animations, in milliseconds. */
    protected static final long ANIMATION_DURATION = 200;
    /** Scale the view zooms from when appearing and to when disappearing. */
    private static final float HIDDEN_SCALE = 0.9f;

    /**
     * Stays REMOVED until first attached.
     */
    private DisplayStateType _displayStateType = DisplayStateType.REMOVED;
    private OnAnimationEndListener _onAnimationEnd;

    public RemoveableLinearLayout(Context context)
    {
        super(context);
    }

    public DisplayStateType getDisplayStateType()
    {
        return _displayStateType;
    }

    public void setOnAnimationEnd(OnAnimationEndListener listener)
    {
        _onAnimationEnd = listener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        _displayStateType = DisplayStateType.ADDING;
        // Drops any running animation and starts from hidden.
        animate().cancel();
        setAlpha(0f);
        setScaleX(HIDDEN_SCALE);
        setScaleY(HIDDEN_SCALE);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                // Checks that the state is still ADDING, because a removal started during the
                // appear changes it. The end action then neither marks ADDED nor reports.
                if (_displayStateType == DisplayStateType.ADDING)
                {
                    _displayStateType = DisplayStateType.ADDED;
                    if (_onAnimationEnd != null)
                    {
                        _onAnimationEnd.onFinishedAppear(RemoveableLinearLayout.this);
                    }
                }
            }
        });
    }

    /**
     * Attaches without the appear animation (for subclasses that replace onAttachedToWindow): the
     * view is ADDED at once.
     */
    protected final void superclassOnAttachedToWindow()
    {
        // LinearLayout's own handler, skipping this class's appear animation.
        super.onAttachedToWindow();
        animate().cancel();
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
        _displayStateType = DisplayStateType.ADDED;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Once cancelled, no end action runs after detach. The view is left fully visible at
        // normal size.
        animate().cancel();
        _displayStateType = DisplayStateType.REMOVED;
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
        super.onDetachedFromWindow();
    }

    /**
     * Animates the view out, then removes it from its parent. Does nothing while it is already
     * leaving or has no parent.
     */
    public void removeFromParentView()
    {
        // A second call during the disappear animation is ignored.
        if (getParent() == null || _displayStateType == DisplayStateType.REMOVING)
        {
            return;
        }
        // With no window there is nothing to animate. The view is removed at once, and
        // onFinishedDisappear is not called.
        if (getWindowToken() == null)
        {
            ((ViewGroup) getParent()).removeView(this);
            _displayStateType = DisplayStateType.REMOVED;
            return;
        }
        _displayStateType = DisplayStateType.REMOVING;
        animate().cancel();
        animate().alpha(0f).scaleX(HIDDEN_SCALE).scaleY(HIDDEN_SCALE).setDuration(ANIMATION_DURATION).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                // removeView detaches the view, and onDetachedFromWindow then sets REMOVED. The
                // check skips removal if the view was re-attached meanwhile.
                if (_displayStateType == DisplayStateType.REMOVING && getParent() != null)
                {
                    ((ViewGroup) getParent()).removeView(RemoveableLinearLayout.this);
                    if (_onAnimationEnd != null)
                    {
                        _onAnimationEnd.onFinishedDisappear(RemoveableLinearLayout.this);
                    }
                }
            }
        });
    }
}
