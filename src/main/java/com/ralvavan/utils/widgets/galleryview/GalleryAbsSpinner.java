package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal gallery keeping its selected item in the centre. Listeners hear each change of
 * selection (made by the user, or by a layout or setSelection) and the validated item: the one
 * the gallery settles on after the user let go, or, when it waits for confirmation, the one the
 * user taps.
 */
@SuppressWarnings("deprecation")
public class GalleryAbsSpinner extends Gallery
{
    /**
     * Hears the selection of a GalleryAbsSpinner.
     */
    public interface OnItemSelectedChangeListener
    {
        /** The user moved the selection to this position. */
        void onItemSelectedChange(int position);

        /** A layout or setSelection moved the selection to this position. */
        void onItemSelectedChangeInLayout(int position);

        /** The user chose this position. */
        void onItemValidated(int position);
    }

    /** Time the gallery must stay still after the user let go before its item is validated. */
    private static final long SETTLE_DELAY = 300;

    /**
     * Listeners are told from a copy of this list, so a listener may add another while it is being
     * told.
     */
    private final List<OnItemSelectedChangeListener> _listeners = new ArrayList<OnItemSelectedChangeListener>();
    private boolean _centerItemSelected = true;
    private boolean _waitForConfirmation = false;
    private float _velocityCoefficient = 1f;
    private ZoomCenterGalleryAnimation _animation;
    /**
     * True from a touch down until the settle check finds the selection centred; it sends each
     * selection change to onItemSelectedChange instead of onItemSelectedChangeInLayout.
     */
    private boolean _userMoving = false;
    /**
     * True between touch down and up or cancel; the settle check does nothing while it is set, and
     * the next release schedules it again.
     */
    private boolean _touching = false;
    /**
     * The last validated position; validate skips a repeat of it, so listeners are not told twice.
     */
    private int _validatedPosition = INVALID_POSITION;

    /**
     * Runs SETTLE_DELAY after the last user-made selection change or release. While the selected
     * item is still moving, it checks again after the same delay.
     */
    private final Runnable _settleRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (_touching)
            {
                return;
            }
            if (!isSelectedCentered())
            {
                postDelayed(this, SETTLE_DELAY);
                return;
            }
            // Cleared before validating, so later selection changes count as layout ones.
            _userMoving = false;
            if (!_waitForConfirmation)
            {
                validate(getSelectedItemPosition());
            }
        }
    };

    public GalleryAbsSpinner(Context context)
    {
        super(context);
        // Without this, getChildStaticTransformation is not called for the children and the
        // animation never applies.
        setStaticTransformationsEnabled(true);
        // The gallery takes the base listener slots; a later setOnItemSelectedListener or
        // setOnItemClickListener would replace these and stop all notifications.
        super.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                for (OnItemSelectedChangeListener listener : new ArrayList<OnItemSelectedChangeListener>(_listeners))
                {
                    if (_userMoving)
                    {
                        listener.onItemSelectedChange(position);
                    }
                    else
                    {
                        listener.onItemSelectedChangeInLayout(position);
                    }
                }
                if (_userMoving)
                {
                    // Each user-made change pushes the settle check back, so validation waits
                    // until the gallery stops.
                    scheduleSettle();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        super.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only a tap on the item already selected validates; a tap on a side item only
                // moves the selection.
                if (_waitForConfirmation && position == getSelectedItemPosition())
                {
                    validate(position);
                }
            }
        });
    }

    public void addItemSelectedListener(OnItemSelectedChangeListener listener)
    {
        _listeners.add(listener);
    }

    /**
     * Whether a tap on a side item brings it to the centre and selects it.
     */
    public void setCenterItemSelected(boolean centerItemSelected)
    {
        _centerItemSelected = centerItemSelected;
    }

    /**
     * Whether an item is validated only when the user taps it once selected, rather than when the
     * gallery settles on it.
     */
    public void setWaitForConfirmation(boolean waitForConfirmation)
    {
        _waitForConfirmation = waitForConfirmation;
    }

    /**
     * Factor applied to the velocity of a fling (below 1 the gallery travels less far).
     */
    public void setVelocityDecelerationCoeficiant(float coefficient)
    {
        _velocityCoefficient = coefficient;
    }

    /**
     * The animation that transforms each item according to its distance from the centre.
     */
    public void setAnimationClass(Class<? extends ZoomCenterGalleryAnimation> animationClass)
    {
        try
        {
            // Needs a no-argument constructor the gallery can reach; any failure comes out as
            // IllegalArgumentException. Null removes the animation.
            _animation = animationClass == null ? null : animationClass.newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
        invalidate();
    }

    private void validate(int position)
    {
        // INVALID_POSITION comes with an empty gallery.
        if (position == INVALID_POSITION || position == _validatedPosition)
        {
            return;
        }
        _validatedPosition = position;
        for (OnItemSelectedChangeListener listener : new ArrayList<OnItemSelectedChangeListener>(_listeners))
        {
            listener.onItemValidated(position);
        }
    }

    private void scheduleSettle()
    {
        // Removed first, so only one check is ever pending.
        removeCallbacks(_settleRunnable);
        postDelayed(_settleRunnable, SETTLE_DELAY);
    }

    private boolean isSelectedCentered()
    {
        View selected = getSelectedView();
        if (selected == null)
        {
            // With no selected view there is nothing to wait for; this stops the check from
            // reposting itself forever.
            return true;
        }
        // Integer centre of the content area: width 500 with padding 10 and 10 gives 480 / 2 + 10
        // = 250. A child at left 200, width 101, has centre 250 and counts as centred.
        int galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        return selected.getLeft() + selected.getWidth() / 2 == galleryCenter;
    }

    @Override
    public void setSelection(int position)
    {
        // Recording it here stops the settle check from validating a selection the program made.
        super.setSelection(position);
        // a selection set by the program counts as the validated one
        _validatedPosition = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // Flags are set before the base class handles the down, so selection changes caused by the
        // gesture count as user-made.
        if (action == MotionEvent.ACTION_DOWN)
        {
            _touching = true;
            _userMoving = true;
            removeCallbacks(_settleRunnable);
        }
        boolean result = super.onTouchEvent(event);
        // Scheduled on every release, even when the selection did not change.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            _touching = false;
            scheduleSettle();
        }
        return result;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // A tap away from the selected item is consumed, so the gallery neither scrolls nor
        // reports a click. pointToPosition returns INVALID_POSITION off any item, which also never
        // equals the selection.
        if (!_centerItemSelected)
        {
            int position = pointToPosition((int) e.getX(), (int) e.getY());
            if (position != getSelectedItemPosition())
            {
                return true;
            }
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A coefficient of 0.5 halves both velocities, so a fling travels a shorter distance.
        return super.onFling(e1, e2, velocityX * _velocityCoefficient, velocityY * _velocityCoefficient);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t)
    {
        boolean transformed = super.getChildStaticTransformation(child, t);
        // A child with zero width is skipped, since the offset is divided by its width.
        if (_animation == null || child.getWidth() == 0)
        {
            return transformed;
        }
        float galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // The offset is in child widths, positive to the right: centre 350, gallery centre 250 and
        // width 100 give 1.0.
        _animation.transform(child, t, (childCenter - galleryCenter) / child.getWidth());
        return true;
    }
}
