package com.ralvavan.utils.widgets.treelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows a tree as a flat list: the root items, and under each expanded item its
 * children, recursively.
 */
public class TreeGlueAdapter extends BaseAdapter
{
    /** One item of the tree, with its expansion state. */
    private static final class Node
    {
        /**
         * The adapter of the level this item belongs to, and the item's index in it.
         */
        final ITreeAdapter adapter;
        final int index;
        boolean expanded;
        /**
         * Null until the first expand. Children are kept while collapsed, so the expansion state
         * of descendants comes back on the next expand.
         */
        List<Node> children;

        Node(ITreeAdapter adapter, int index)
        {
            this.adapter = adapter;
            this.index = index;
        }
    }

    private final List<Node> _roots;
    /**
     * Visible rows in display order; rebuilt after every expand or collapse. A list position is an
     * index here.
     */
    private final List<Node> _flat = new ArrayList<Node>();

    public TreeGlueAdapter(ITreeAdapter rootAdapter)
    {
        _roots = makeNodes(rootAdapter);
        flatten();
    }

    private static List<Node> makeNodes(ITreeAdapter adapter)
    {
        List<Node> nodes = new ArrayList<Node>();
        // A null adapter gives no items.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            nodes.add(new Node(adapter, i));
        }
        return nodes;
    }

    private void flatten()
    {
        _flat.clear();
        addVisible(_roots);
    }

    private void addVisible(List<Node> nodes)
    {
        for (Node node : nodes)
        {
            _flat.add(node);
            if (node.expanded)
            {
                addVisible(node.children);
            }
        }
    }

    public boolean isExpanded(int position)
    {
        // Positions refer to the flat list of visible rows, not to indices within a level.
        return _flat.get(position).expanded;
    }

    public boolean hasChildren(int position)
    {
        Node node = _flat.get(position);
        return node.adapter.hasChildren(node.index);
    }

    /**
     * Number of rows shown under the item at this position.
     */
    public int getVisibleDescendantCount(int position)
    {
        Node node = _flat.get(position);
        int count = 0;
        if (node.expanded)
        {
            for (Node child : node.children)
            {
                // Each visible child counts 1 plus its own visible rows. An item with two
                // children, one of them expanded with three leaves, gives 2 + 3 = 5.
                count += 1 + getVisibleDescendantCount(_flat.indexOf(child));
            }
        }
        return count;
    }

    /**
     * Shows the children of the item at this position; false if it has none or is expanded.
     */
    public boolean expand(int position)
    {
        Node node = _flat.get(position);
        if (node.expanded || !node.adapter.hasChildren(node.index))
        {
            return false;
        }
        // Child nodes are made on the first expand only.
        if (node.children == null)
        {
            node.children = makeNodes(node.adapter.getChildAdapter(node.index));
        }
        node.expanded = true;
        // Rebuilt before notifying, so the list reads the new rows.
        flatten();
        notifyDataSetChanged();
        return true;
    }

    /**
     * Hides the children of the item at this position; false if it was not expanded.
     */
    public boolean collapse(int position)
    {
        Node node = _flat.get(position);
        if (!node.expanded)
        {
            return false;
        }
        node.expanded = false;
        flatten();
        notifyDataSetChanged();
        return true;
    }

    public boolean toggle(int position)
    {
        return isExpanded(position) ? collapse(position) : expand(position);
    }

    @Override
    public int getCount()
    {
        return _flat.size();
    }

    @Override
    public Object getItem(int position)
    {
        Node node = _flat.get(position);
        return node.adapter.getItem(node.index);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift whenever an item expands or collapses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Node node = _flat.get(position);
        return node.adapter.getView(node.index, convertView, parent);
    }
}
