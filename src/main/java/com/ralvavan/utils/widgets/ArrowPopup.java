/*
 * Builds, once in the constructor, a vertical stack of an up arrow, the padded box holding the
 * content and a down arrow, all inside a focusable PopupWindow. setContentView swaps what the box
 * holds. show measures the stack against the screen, picks a side of the anchor, hides the unused
 * arrow, shifts the other under the anchor's centre, then shows or moves the window. The ArrowView
 * triangles paint in the box colour, so they read as one shape with the box.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup that shows a content view in a rounded box with an arrow pointing at its anchor: below the
 * anchor when there is room, above it otherwise. A touch outside dismisses it.
 */
public class ArrowPopup
{
    /** Colour of the box and of its arrow. */
    private static final int BOX_COLOR = 0xF0303030;

    private final Context _context;
    /** Holds the content view. */
    protected final FrameLayout _containerLayout;
    private final LinearLayout _rootLayout;
    private final ArrowView _arrowAbove;
    private final ArrowView _arrowBelow;
    private final PopupWindow _popupWindow;
    private final int _maxWidth;

    public ArrowPopup(Context context)
    {
        this(context, 0);
    }

    /**
     * @param maxWidth
     *            the widest the popup may be, in pixels (0: the screen width)
     */
    public ArrowPopup(Context context, int maxWidth)
    {
        _context = context;
        _maxWidth = maxWidth;
        float density = context.getResources().getDisplayMetrics().density;
        // Dips become pixels, rounded to nearest: at density 2 the arrow is 24 px tall and 48 px
        // wide, and the padding is 16 px.
        int arrowSize = (int) (12 * density + 0.5f);
        int padding = (int) (8 * density + 0.5f);

        _containerLayout = new FrameLayout(context);
        GradientDrawable box = new GradientDrawable();
        box.setColor(BOX_COLOR);
        box.setCornerRadius(6 * density);
        _containerLayout.setBackground(box);
        _containerLayout.setPadding(padding, padding, padding, padding);

        _arrowAbove = new ArrowView(context, true);
        _arrowBelow = new ArrowView(context, false);
        _rootLayout = new LinearLayout(context);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Both arrows keep fixed sizes; show later moves them sideways through their left margin.
        _rootLayout.addView(_arrowAbove, new LinearLayout.LayoutParams(arrowSize * 2, arrowSize));
        _rootLayout.addView(_containerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _rootLayout.addView(_arrowBelow, new LinearLayout.LayoutParams(arrowSize * 2, arrowSize));

        _popupWindow = new PopupWindow(_rootLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that the window handles outside touches and dismisses
        // itself; it is transparent, so only the box and arrow show.
        _popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _popupWindow.setOutsideTouchable(true);
    }

    public Context getContext()
    {
        return _context;
    }

    public void setContentView(View view)
    {
        _containerLayout.removeAllViews();
        _containerLayout.addView(view);
    }

    /**
     * Whether the popup takes touches (and focus); an untouchable popup lets them through.
     */
    public void setTouchable(boolean touchable)
    {
        _popupWindow.setTouchable(touchable);
        _popupWindow.setFocusable(touchable);
    }

    public boolean isShowing()
    {
        return _popupWindow.isShowing();
    }

    /**
     * Shows the popup pointing at the anchor, or moves it there if it is already shown.
     */
    public void show(View anchor)
    {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View root = anchor.getRootView();
        // Before the root view has been laid out its size is 0, so the display size is used
        // instead.
        int screenWidth = root.getWidth() > 0 ? root.getWidth() : _context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = root.getHeight() > 0 ? root.getHeight() : _context.getResources().getDisplayMetrics().heightPixels;
        int maxWidth = _maxWidth > 0 ? Math.min(_maxWidth, screenWidth) : screenWidth;

        // One arrow may still be gone from the last show. Both are made visible so the measure
        // below counts two arrows, and one is then subtracted.
        _arrowAbove.setVisibility(View.VISIBLE);
        _arrowBelow.setVisibility(View.VISIBLE);
        _rootLayout.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int width = _rootLayout.getMeasuredWidth();
        // Height of the box plus one arrow, which is the size the window gets.
        int height = _rootLayout.getMeasuredHeight() - _arrowBelow.getMeasuredHeight();

        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        // Centres the popup on the anchor, clamped to the screen: with a 1080 px screen, a 400 px
        // popup and the anchor centred at 950, x = max(0, min(680, 750)) = 680.
        int x = Math.max(0, Math.min(screenWidth - width, anchorCenterX - width / 2));
        int y;
        // below the anchor when it fits there, above it otherwise
        boolean below = location[1] + anchor.getHeight() + height <= screenHeight || location[1] < height;
        ArrowView arrow;
        if (below)
        {
            y = location[1] + anchor.getHeight();
            _arrowBelow.setVisibility(View.GONE);
            arrow = _arrowAbove;
        }
        else
        {
            // The bottom of the popup meets the top of the anchor.
            y = location[1] - height;
            _arrowAbove.setVisibility(View.GONE);
            arrow = _arrowBelow;
        }
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // Puts the arrow's tip over the anchor centre while keeping it inside the box: in the
        // example above, with a 48 px arrow, 950 - 680 - 24 = 246.
        arrowParams.leftMargin = Math.max(0, Math.min(width - arrowParams.width, anchorCenterX - x - arrowParams.width / 2));
        arrow.setLayoutParams(arrowParams);

        _popupWindow.setWidth(width);
        _popupWindow.setHeight(height);
        // A window that is already shown is moved and resized in place rather than shown a second
        // time.
        if (_popupWindow.isShowing())
        {
            _popupWindow.update(x, y, width, height);
        }
        else
        {
            _popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void dismiss()
    {
        if (_popupWindow.isShowing())
        {
            _popupWindow.dismiss();
        }
    }

    /** The triangle pointing up (at an anchor above the box) or down. */
    private static final class ArrowView extends View
    {
        private final boolean _pointingUp;
        private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path _path = new Path();

        ArrowView(Context context, boolean pointingUp)
        {
            super(context);
            _pointingUp = pointingUp;
            _paint.setColor(BOX_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // The path is reused across draws and rebuilt from the current size each time.
            _path.reset();
            if (_pointingUp)
            {
                // Triangle from the bottom corners to the top centre, with its base against the
                // box below it.
                _path.moveTo(0, getHeight());
                _path.lineTo(getWidth() / 2f, 0);
                _path.lineTo(getWidth(), getHeight());
            }
            else
            {
                _path.moveTo(0, 0);
                _path.lineTo(getWidth() / 2f, getHeight());
                _path.lineTo(getWidth(), 0);
            }
            _path.close();
            canvas.drawPath(_path, _paint);
        }
    }
}
