package com.ralvavan.utils.widgets.treelistview;

import android.view.View;
import android.view.ViewGroup;

/**
 * One level of a tree shown by a TreeListView: its items, their views, and the adapter of each
 * item's children.
 */
public interface ITreeAdapter
{
    int getCount();

    Object getItem(int position);

    View getView(int position, View oldView, ViewGroup parent);

    /**
     * The adapter of the children of the item at this position (an empty one for a leaf).
     */
    ITreeAdapter getChildAdapter(int position);

    /**
     * Whether the item has children to show; TreeListView toggles only such items.
     */
    boolean hasChildren(int position);
}
