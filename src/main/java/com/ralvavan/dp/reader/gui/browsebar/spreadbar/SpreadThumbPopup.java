package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

/**
 * Popup shown above the spread bar's thumb while it is dragged. Each content view given to it is
 * stacked over the previous ones (thumbnail and page info, then the page progression overlay).
 */
public class SpreadThumbPopup
{
    private final FrameLayout _container;
    private final PopupWindow _window;
    private View _anchor;

    public SpreadThumbPopup(Context context, int popUpSize)
    {
        _container = new FrameLayout(context);
        // The minimum height keeps the popup at least popUpSize tall, even with small or no
        // contents.
        _container.setMinimumHeight(popUpSize);
        _window = new PopupWindow(_container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _window.setBackgroundDrawable(new ColorDrawable(0xC0000000));
    }

    /**
     * Adds a view on top of the popup's contents.
     */
    public void setContentView(View view)
    {
        // Views are never removed, so each call adds one more layer on top of the previous ones.
        _container.addView(view);
    }

    public boolean isShowing()
    {
        return _window.isShowing();
    }

    /**
     * Shows the popup above the anchor, over the thumb's position.
     */
    public void show(View anchor)
    {
        _anchor = anchor;
        // The popup is first shown at the window's origin, then moved; updatePosition does nothing
        // until the window is showing.
        _window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        updatePosition();
    }

    /**
     * Moves the popup above the thumb of the anchor seek bar, kept within the anchor's width.
     */
    public void updatePosition()
    {
        if (_anchor == null || !_window.isShowing())
            return;
        // Measured without limits to get the contents' natural size for this position.
        _container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = _container.getMeasuredWidth();
        int height = _container.getMeasuredHeight();
        int[] location = new int[2];
        _anchor.getLocationInWindow(location);
        int thumbX = location[0];
        if (_anchor instanceof SeekBar)
        {
            SeekBar seekBar = (SeekBar) _anchor;
            int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
            // For example, a track of 400 px with progress 25 of 100 puts the thumb 100 px past
            // the left padding; a max of 0 keeps it at the track's start.
            thumbX += seekBar.getPaddingLeft() + (seekBar.getMax() > 0 ? track * seekBar.getProgress() / seekBar.getMax() : 0);
        }
        // Centered on the thumb and clamped to the anchor. A popup wider than the anchor aligns
        // with the anchor's left edge, since the max is applied last.
        int x = Math.max(location[0], Math.min(thumbX - width / 2, location[0] + _anchor.getWidth() - width));
        // The popup's bottom edge meets the anchor's top.
        _window.update(x, location[1] - height, width, height);
    }

    public void dismiss()
    {
        _window.dismiss();
    }
}
