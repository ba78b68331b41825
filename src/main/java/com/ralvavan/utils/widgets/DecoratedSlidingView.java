/*
 * Inserts a LinearLayout between the panel and the caller's view, and puts a gradient strip in it
 * on the edge facing away from the panel's side. Each change of content or sliding side reruns
 * layoutDecoration, which reorients the layout and moves the strip.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A SlidingView whose panel carries a shadow along its inner edge, on the side facing the rest of
 * the screen. The content sits in a LinearLayout next to the shadow.
 */
public class DecoratedSlidingView extends SlidingView
{
    /** Width of the shadow edge, in dips. */
    private static final int SHADOW_DIPS = 6;

    protected LinearLayout _decoratedLayout;
    protected View _shadowView;

    public DecoratedSlidingView(Context context)
    {
        super(context);
        _decoratedLayout = new LinearLayout(context);
        _shadowView = new View(context);
        super.setContentView(_decoratedLayout);
        // From here on the decorated layout is the panel's content. _contentView is cleared so it
        // only refers to a view passed to setContentView, which is the one removed on the next
        // call.
        _contentView = null;
        layoutDecoration();
    }

    @Override
    public void setContentView(View view)
    {
        if (_contentView != null)
        {
            _decoratedLayout.removeView(_contentView);
        }
        _contentView = view;
        if (view.getLayoutParams() == null)
        {
            // Weight 1 makes the content take all the space the shadow leaves.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        _decoratedLayout.addView(view);
        layoutDecoration();
    }

    @Override
    public void setSlidingSide(int gravity)
    {
        super.setSlidingSide(gravity);
        layoutDecoration();
    }

    /**
     * Puts the shadow after the content for a left or top panel and before it otherwise.
     */
    private void layoutDecoration()
    {
        int horizontal = _slidingSide & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Any horizontal gravity other than LEFT or RIGHT gives a vertical stack, with the shadow
        // above or below the content.
        boolean vertical = horizontal != Gravity.LEFT && horizontal != Gravity.RIGHT;
        int shadowSize = (int) (SHADOW_DIPS * getResources().getDisplayMetrics().density + 0.5f);
        _decoratedLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Example: Gravity.RIGHT gives a horizontal stack with the shadow first, on the content's
        // left, and its gradient is darkest beside the content.
        boolean shadowFirst = vertical ? (_slidingSide & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM : horizontal == Gravity.RIGHT;
        GradientDrawable.Orientation orientation;
        if (vertical)
        {
            orientation = shadowFirst ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM;
        }
        else
        {
            orientation = shadowFirst ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT;
        }
        _shadowView.setBackground(new GradientDrawable(orientation, new int[] { 0x80000000, 0x00000000 }));
        // Removing the strip first lets repeated calls move it rather than add it twice.
        _decoratedLayout.removeView(_shadowView);
        _decoratedLayout.addView(_shadowView, shadowFirst ? 0 : _decoratedLayout.getChildCount(), vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowSize)
                : new LinearLayout.LayoutParams(shadowSize, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
