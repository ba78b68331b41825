/*
 * Replaces the plain toggle of TreeListView with an animated one. Expanding updates the adapter at
 * once and animates the new rows after the list has laid them out. Collapsing fades the visible
 * child rows first and updates the adapter only when the last fade ends. A flag shared with the
 * end action blocks further toggles while a collapse is running.
 */
package com.ralvavan.utils.widgets.treelistview;

import android.content.Context;
import android.view.View;

/**
 * TreeListView whose rows fade and slide in when their parent expands, and fade out before it
 * collapses.
 */
public class AnimatedTreeListView extends TreeListView
{
    /** Duration of a row animation, in milliseconds. */
    private static final long ROW_ANIMATION_DURATION = 200;

    /**
     * Set when a collapse fade starts and cleared by its end action; any toggle in between is
     * dropped.
     */
    private boolean _collapsing = false;

    public AnimatedTreeListView(Context context)
    {
        super(context);
    }

    @Override
    protected void toggleGroup(final int position)
    {
        final TreeGlueAdapter adapter = (TreeGlueAdapter) getAdapter();
        if (_collapsing)
        {
            return;
        }
        if (!adapter.isExpanded(position))
        {
            adapter.expand(position);
            // Counted after expand, so the count includes the rows that expand just added.
            final int count = adapter.getVisibleDescendantCount(position);
            // the new rows exist once the list has laid them out
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The new rows sit at adapter positions position+1 through position+count.
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted, and rows off screen come back null and are skipped.
                    for (int i = position + 1; i <= position + count; i++)
                    {
                        View row = getChildAt(i - getFirstVisiblePosition());
                        if (row != null)
                        {
                            row.setAlpha(0f);
                            // Each row starts transparent and half its own height higher, then
                            // slides down into place as it fades in.
                            row.setTranslationY(-row.getHeight() / 2f);
                            row.animate().alpha(1f).translationY(0f).setDuration(ROW_ANIMATION_DURATION);
                        }
                    }
                }
            });
            return;
        }
        int count = adapter.getVisibleDescendantCount(position);
        View last = null;
        for (int i = position + 1; i <= position + count; i++)
        {
            View row = getChildAt(i - getFirstVisiblePosition());
            if (row != null)
            {
                row.animate().alpha(0f).setDuration(ROW_ANIMATION_DURATION);
                last = row;
            }
        }
        // No child row is on screen, so there is nothing to wait for and the collapse happens at
        // once.
        if (last == null)
        {
            adapter.collapse(position);
            return;
        }
        _collapsing = true;
        // All the fades start together with the same duration, so the end of the last row's
        // animation stands for all of them.
        last.animate().withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                _collapsing = false;
                adapter.collapse(position);
                // The list reuses row views, so the faded rows get their alpha back; otherwise
                // they would stay invisible when shown again.
                for (int i = 0; i < getChildCount(); i++)
                {
                    getChildAt(i).setAlpha(1f);
                }
            }
        });
    }
}
