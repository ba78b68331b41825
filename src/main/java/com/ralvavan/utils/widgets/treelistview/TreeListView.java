package com.ralvavan.utils.widgets.treelistview;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * ListView showing a tree: a click on an item that has children expands or collapses it, then the
 * item click listener is told as usual.
 */
public class TreeListView extends ListView
{
    public TreeListView(Context context)
    {
        super(context);
    }

    /**
     * Shows the tree of this adapter, all items collapsed.
     */
    public void setTreeAdapter(ITreeAdapter adapter)
    {
        // A new glue adapter starts with every item collapsed.
        setAdapter(new TreeGlueAdapter(adapter));
    }

    @Override
    public boolean performItemClick(View view, int position, long id)
    {
        // Only items with children are toggled, and only under a TreeGlueAdapter.
        if (getAdapter() instanceof TreeGlueAdapter && ((TreeGlueAdapter) getAdapter()).hasChildren(position))
        {
            // Toggled before the click listener is told.
            toggleGroup(position);
        }
        return super.performItemClick(view, position, id);
    }

    /**
     * Expands or collapses the item at this position.
     */
    protected void toggleGroup(int position)
    {
        ((TreeGlueAdapter) getAdapter()).toggle(position);
    }
}
