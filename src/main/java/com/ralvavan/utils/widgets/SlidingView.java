package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Panel whose content slides in from one side of the view (left by default). While closed the
 * view is GONE and its content hidden (even if a container makes the view visible); isShown()
 * tells whether the panel is open and on screen. A touch outside the content closes it.
 * Listeners hear each change of state.
 */
public class SlidingView extends FrameLayout
{
    /**
     * Receives the open/closed state each time it changes.
     */
    public interface Listener
    {
        void onSlidingViewStateChanged(boolean shown);
    }

    /** Duration of the slide, in milliseconds. */
    protected static final long SLIDE_DURATION = 250;

    /**
     * The holder is what slides. Being clickable, it takes touches on the panel, so only touches
     * outside it reach this view's onTouchEvent.
     */
    protected final FrameLayout _contentHolder;
    protected View _contentView;
    protected int _slidingSide = Gravity.LEFT;
    protected float _widthRatio = 0f;
    protected float _heightRatio = 0f;
    protected int _contentMinimumWidth = 0;
    /**
     * The requested state. It changes at once, while a slide may still be running.
     */
    protected boolean _open = false;
    /**
     * Lets a listener add listeners while being notified.
     */
    private final CopyOnWriteArrayList<Listener> _listeners = new CopyOnWriteArrayList<Listener>();

    public SlidingView(Context context)
    {
        super(context);
        _contentHolder = new FrameLayout(context);
        _contentHolder.setClickable(true);
        addView(_contentHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, _slidingSide));
        // The panel starts closed.
        _contentHolder.setVisibility(View.INVISIBLE);
        setVisibility(View.GONE);
    }

    /**
     * Sets the view shown in the sliding panel.
     */
    public void setContentView(View view)
    {
        _contentHolder.removeAllViews();
        _contentView = view;
        _contentHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Gives the panel a size relative to this view (0 leaves that side to the content).
     */
    public void setContentSizeRatio(float widthRatio, float heightRatio)
    {
        _widthRatio = widthRatio;
        _heightRatio = heightRatio;
        requestLayout();
    }

    /**
     * Minimum width of the panel, in pixels.
     */
    public void setContentViewMinimumWidth(int width)
    {
        _contentMinimumWidth = width;
        requestLayout();
    }

    /**
     * The side the panel slides from, as a Gravity (LEFT, RIGHT, TOP or BOTTOM).
     */
    public void setSlidingSide(int gravity)
    {
        _slidingSide = gravity;
        ((FrameLayout.LayoutParams) _contentHolder.getLayoutParams()).gravity = gravity;
        _contentHolder.requestLayout();
    }

    public void addStateChangedListener(Listener listener)
    {
        _listeners.add(listener);
    }

    public void setState(boolean visible)
    {
        setState(visible, true, true);
    }

    public void setState(boolean visible, boolean animated)
    {
        setState(visible, animated, true);
    }

    /**
     * Opens or closes the panel. An immediate change takes effect now; otherwise it is posted
     * to run after the current event or layout pass.
     */
    public void setState(final boolean visible, final boolean animated, boolean immediate)
    {
        if (!immediate)
        {
            // The posted call checks against _open when it runs, not now.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    setState(visible, animated, true);
                }
            });
            return;
        }
        // A repeated call neither re-animates nor re-notifies.
        if (visible == _open)
        {
            return;
        }
        _open = visible;
        // Stops a slide the other way. Its end action is also checked against _open.
        _contentHolder.animate().cancel();
        if (visible)
        {
            setVisibility(View.VISIBLE);
            _contentHolder.setVisibility(View.VISIBLE);
            if (animated)
            {
                // The holder width can be 0 before its first layout, so this offset may be 0. It
                // is set again after posting.
                setContentOffset(1f);
                // the offset is known once the panel is measured
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skipped if the panel was closed meanwhile.
                        if (_open)
                        {
                            setContentOffset(1f);
                            _contentHolder.animate().translationX(0).translationY(0).setDuration(SLIDE_DURATION);
                        }
                    }
                });
            }
            else
            {
                setContentOffset(0f);
            }
        }
        else if (animated && super.isShown())
        {
            // If the view is not on screen, no slide can be seen, so the closed branch below hides
            // at once.
            _contentHolder.animate().translationX(offsetX(1f)).translationY(offsetY(1f)).setDuration(SLIDE_DURATION).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    // A reopen during the slide out keeps the panel visible.
                    if (!_open)
                    {
                        hideNow();
                    }
                }
            });
        }
        else
        {
            hideNow();
        }
        // Listeners hear the new state at once, before any slide finishes.
        for (Listener listener : _listeners)
        {
            listener.onSlidingViewStateChanged(visible);
        }
    }

    private void hideNow()
    {
        _contentHolder.setVisibility(View.INVISIBLE);
        setVisibility(View.GONE);
    }

    /**
     * True while the panel is open and the view on screen.
     */
    @Override
    public boolean isShown()
    {
        // False during the slide out too, since _open is already false then.
        return _open && super.isShown();
    }

    public void hide()
    {
        setState(false);
    }

    public void toggle()
    {
        setState(!_open);
    }

    /** Moves the panel out by the given fraction of its size (0: in place, 1: hidden). */
    private void setContentOffset(float fraction)
    {
        _contentHolder.setTranslationX(offsetX(fraction));
        _contentHolder.setTranslationY(offsetY(fraction));
    }

    private float offsetX(float fraction)
    {
        // Only LEFT or RIGHT slide sideways.
        int side = _slidingSide & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (side == Gravity.LEFT)
        {
            return -fraction * _contentHolder.getWidth();
        }
        if (side == Gravity.RIGHT)
        {
            return fraction * _contentHolder.getWidth();
        }
        return 0f;
    }

    private float offsetY(float fraction)
    {
        int side = _slidingSide & Gravity.VERTICAL_GRAVITY_MASK;
        // Moves vertically only when the side is neither LEFT nor RIGHT, so TOP|LEFT slides
        // sideways.
        if ((_slidingSide & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT && (_slidingSide & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT)
        {
            if (side == Gravity.TOP)
            {
                return -fraction * _contentHolder.getHeight();
            }
            if (side == Gravity.BOTTOM)
            {
                return fraction * _contentHolder.getHeight();
            }
        }
        return 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _contentHolder.getLayoutParams();
        if (_widthRatio > 0f)
        {
            // Example: width 1000, ratio 0.3 and minimum 400 give max(400, 300) = 400, capped at
            // 1000.
            params.width = Math.min(width, Math.max(_contentMinimumWidth, (int) (width * _widthRatio)));
        }
        else
        {
            // With no ratio and no minimum the panel fills the width.
            params.width = _contentMinimumWidth > 0 ? Math.min(width, _contentMinimumWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.height = _heightRatio > 0f ? (int) (height * _heightRatio) : ViewGroup.LayoutParams.MATCH_PARENT;
        // The params are set before super measures the children, so they apply in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A touch outside the panel closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN && _open)
        {
            // Compares against where the panel is drawn: its layout bounds moved by its
            // translation.
            float x = event.getX() - _contentHolder.getTranslationX();
            float y = event.getY() - _contentHolder.getTranslationY();
            if (x < _contentHolder.getLeft() || x > _contentHolder.getRight() || y < _contentHolder.getTop() || y > _contentHolder.getBottom())
            {
                setState(false, true);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
