/*
 * Builds a horizontal bar from a MenuBarDescription's items, in reverse order for right to left.
 * Flexible spaces and labels are built here, and bookmark, note and show-bookmarks-notes views
 * come from the view provider. Every other type becomes a button that reports its type and action
 * to BrowseBarListener.onMenuAction. setPageLabel writes to every page label, onMeasure shrinks
 * the items in proportion when they overflow, and createLayoutParams places the bar in a
 * FrameLayout.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's menu bar, built from a MenuBarDescription: each item becomes a button that sends
 * its type and action to the listener's onMenuAction; bookmark and note items (11, 12, 13) come
 * from the item view provider.
 */
public class MenuBar extends RemoveableLinearLayout
{
    /**
     * Layouts of the buttons.
     */
    public static final class LayoutType
    {
        /**
         * DEFAULT gives each item 8 dip of horizontal padding, and the other layouts give 4 dip.
         * PHONE_VERTICAL additionally puts button images above their titles.
         */
        public static final int DEFAULT = 0;
        public static final int PHONE = 1;
        public static final int PHONE_VERTICAL = 2;

        private LayoutType()
        {
        }
    }

    /**
     * Creates the views of the items that the menu bar does not build itself.
     */
    public interface MenuItemViewProvider
    {
        /**
         * Returning null leaves that item out of the bar.
         */
        View createView(int viewType);
    }

    private final MenuBarDescription description;

    /**
     * PHONE_VERTICAL puts each button's image above its title.
     */
    private final int layoutType;

    /**
     * Null until setOnActivityListener is called.
     */
    private View.OnTouchListener activityListener;

    /**
     * Every TYPE_PAGE_LABEL item in the order it was added; setPageLabel writes the same text to
     * all of them.
     */
    private final List<TextView> pageLabels = new ArrayList<TextView>();

    public MenuBar(Context context, int layoutType, MenuBarDescription description, final BrowseBar.BrowseBarListener listener, MenuItemViewProvider viewProvider, boolean rtl)
    {
        super(context);
        this.description = description;
        this.layoutType = layoutType;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(description.getBackgroundColor());
        int padding = Pixels.convertDipsToPixels(context, layoutType == LayoutType.DEFAULT ? 8 : 4);

        // A copy, so that reversing it for right to left leaves the description's own list
        // unchanged.
        List<MenuBarItemDescription> items = new ArrayList<MenuBarItemDescription>(description.getItems());
        if (rtl)
        {
            // Reversed, the description's first item ends up rightmost.
            java.util.Collections.reverse(items);
        }
        for (final MenuBarItemDescription item : items)
        {
            View view;
            // Default params give content width and full height; a flexible space replaces them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            switch (item.getType())
            {
                case MenuBarItemDescription.TYPE_FLEXIBLE_SPACE:
                    view = new View(context);
                    // Weight 1 with width 0 makes the spacer take leftover width, shared among all
                    // flexible spaces.
                    params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                    break;
                case MenuBarItemDescription.TYPE_LABEL:
                case MenuBarItemDescription.TYPE_PAGE_LABEL:
                    TextView label = new TextView(context);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(item.getTextColor());
                    label.setText(item.getTitle());
                    if (item.getType() == MenuBarItemDescription.TYPE_PAGE_LABEL)
                    {
                        this.pageLabels.add(label);
                    }
                    view = label;
                    break;
                case MenuBarItemDescription.TYPE_BOOKMARK:
                case MenuBarItemDescription.TYPE_NOTE:
                case MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES:
                    // With no provider, or when the provider returns null, the item is skipped by
                    // the null check below.
                    view = viewProvider != null ? viewProvider.createView(item.getType()) : null;
                    break;
                default:
                    view = createButton(context, item, listener);
                    break;
            }
            if (view != null)
            {
                // Replaces any padding the view had: horizontal padding from the layout type, and
                // no vertical padding.
                view.setPadding(padding, 0, padding, 0);
                addView(view, params);
            }
        }
    }

    /**
     * A button showing the item's image (its file, else its default image) and its title (its
     * own, else the type's default title).
     */
    private Button createButton(Context context, final MenuBarItemDescription item, final BrowseBar.BrowseBarListener listener)
    {
        final Button button = new Button(context);
        // The type's default title is used when the item's own title is null or empty.
        String title = TextUtils.isEmpty(item.getTitle()) ? item.getDefaultTitle(context) : item.getTitle();
        button.setText(title);
        button.setTextColor(item.getTextColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        boolean vertical = this.layoutType == LayoutType.PHONE_VERTICAL;
        if (!TextUtils.isEmpty(item.getImageFilePath()))
        {
            Drawable image = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(item.getImageFilePath()));
            // The arguments are left, top, right and bottom, so the image sits on top in
            // PHONE_VERTICAL and on the left otherwise.
            button.setCompoundDrawablesWithIntrinsicBounds(vertical ? null : image, vertical ? image : null, null, null);
        }
        else if (item.getDefautImageResourceId() != -1)
        {
            // A resource id of -1 means no default image. Here 0 is the "no drawable" argument,
            // and placement follows the same rule as above.
            button.setCompoundDrawablesWithIntrinsicBounds(vertical ? 0 : item.getDefautImageResourceId(), vertical ? item.getDefautImageResourceId() : 0, 0, 0);
        }
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // The listener is checked on each click and receives the clicked button
                    // together with the item's type and action.
                    listener.onMenuAction(v, item.getType(), item.getAveAction());
                }
            }
        });
        return button;
    }

    /**
     * Shows the current page on the page label items.
     */
    public void setPageLabel(String text)
    {
        for (TextView label : this.pageLabels)
        {
            label.setText(text);
        }
    }

    /**
     * The listener sees every touch on the bar and its items, without consuming it.
     */
    public void setOnActivityListener(View.OnTouchListener listener)
    {
        this.activityListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (this.activityListener != null)
        {
            // The listener's return value is ignored, and the superclass still decides
            // interception, so children keep getting their touches.
            this.activityListener.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Items wider together than the bar share its width, each in proportion to its own
     * width, so that every item shows and takes a tap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The normal LinearLayout pass, which fixes the bar's own measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        int[] wanted = new int[getChildCount()];
        int total = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildAt(i).getVisibility() != View.GONE)
            {
                // Each visible child is measured with unconstrained width and the exact inner
                // height, which gives its natural width.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height);
                wanted[i] = getChildAt(i).getMeasuredWidth();
                total += wanted[i];
            }
        }
        // If everything fits, the normal pass is run again, because the probe measurements above
        // overwrote the children's sizes.
        if (total <= available)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        for (int i = 0; i < getChildCount(); i++)
        {
            // Example: 300 px available, with items wanting 200 and 250 (450 in total), gives 133
            // and 166 px after integer division; the long product avoids overflow. Gone children
            // have a wanted width of 0, so they are measured to 0 width.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec((int) ((long) wanted[i] * available / total), MeasureSpec.EXACTLY), height);
        }
    }

    /**
     * Full width, the description's height in dips, at the top or bottom as the description
     * places it.
     */
    public FrameLayout.LayoutParams createLayoutParams()
    {
        // The description's height is given in dips and converted to pixels here.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), this.description.getHeight()));
        // Any position other than POSITION_BOTTOM places the bar at the top.
        params.gravity = this.description.getPosition() == MenuBarDescription.POSITION_BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
        return params;
    }
}
