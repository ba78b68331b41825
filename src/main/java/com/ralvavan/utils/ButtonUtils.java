package com.ralvavan.utils;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pressed feedback for buttons drawn from images: a color filter on the view's image and
 * background while the finger is down.
 */
public final class ButtonUtils
{
    /** The filter shown while pressed when none is given: a grey darkening. */
    private static final int DEFAULT_PRESSED_COLOR = 0x80000000;

    private ButtonUtils()
    {
    }

    public static View.OnTouchListener getFilterTouchListener()
    {
        // SRC_ATOP tints only the drawn pixels; transparent ones stay clear.
        return getFilterTouchListener(new PorterDuffColorFilter(DEFAULT_PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP));
    }

    public static View.OnTouchListener getFilterTouchListener(ColorFilter pressedFilter)
    {
        return getFilterTouchListener(pressedFilter, null);
    }

    /**
     * @param pressedFilter the filter while pressed
     * @param releasedFilter the filter once released (null for none)
     * @return a listener that applies the filters and lets the touch go on to the view
     */
    public static View.OnTouchListener getFilterTouchListener(final ColorFilter pressedFilter, final ColorFilter releasedFilter)
    {
        return new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        applyFilter(view, pressedFilter);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Without CANCEL, a gesture taken over by a parent would leave the view
                    // pressed-looking.
                    case MotionEvent.ACTION_CANCEL:
                        // A null released filter clears the filter.
                        applyFilter(view, releasedFilter);
                        break;
                    default:
                        break;
                }
                // Returning false lets the view still handle clicks and its own pressed state.
                return false;
            }
        };
    }

    private static void applyFilter(View view, ColorFilter filter)
    {
        Drawable background = view.getBackground();
        if (background != null)
        {
            background.setColorFilter(filter);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
        {
            ((ImageView) view).getDrawable().setColorFilter(filter);
        }
        // Redraws with the new filter.
        view.invalidate();
    }
}
