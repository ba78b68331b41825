package com.ralvavan.utils.widgets.treelistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tree adapter over a list of items; subclasses make the rows and the adapters of the children.
 * Child adapters are made once per item and kept.
 *
 * @param <T>
 *            the item type
 */
public abstract class BaseTreeAdapter<T> implements ITreeAdapter
{
    protected Context _context;
    protected List<T> _boundItems;
    protected int _level;
    /**
     * Position of this adapter's parent item in the parent adapter, -1 at the root.
     */
    protected int _groupPos = -1;
    /**
     * Keyed by item position, so a child adapter stays tied to a position even if the items
     * change.
     */
    private final SparseArray<BaseTreeAdapter<T>> _childAdapters = new SparseArray<BaseTreeAdapter<T>>();

    public BaseTreeAdapter(Context context, List<T> boundItems, int level)
    {
        _context = context;
        _boundItems = boundItems;
        _level = level;
    }

    /**
     * Makes the adapter of the children of the item at groupPos, at the given level.
     */
    public abstract BaseTreeAdapter<T> abstractGetChildAdapter(int groupPos, int level);

    /**
     * Makes or reuses the row of the item at childPos; groupPos is the position of this level's
     * parent item.
     */
    public abstract View abstractGetView(int groupPos, int childPos, View oldView, ViewGroup group);

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return _boundItems == null ? 0 : _boundItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _boundItems.get(position);
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent)
    {
        // Passes the parent item's position, so the subclass knows which group it is drawing.
        return abstractGetView(_groupPos, position, oldView, parent);
    }

    @Override
    public BaseTreeAdapter<T> getChildAdapter(int position)
    {
        BaseTreeAdapter<T> child = _childAdapters.get(position);
        if (child == null)
        {
            child = abstractGetChildAdapter(position, _level + 1);
            if (child != null)
            {
                // The child learns its parent's position here, before it is stored.
                child._groupPos = position;
                _childAdapters.put(position, child);
            }
        }
        return child;
    }

    @Override
    public boolean hasChildren(int position)
    {
        ITreeAdapter child = getChildAdapter(position);
        // A leaf is an item with a null or empty child adapter.
        return child != null && child.getCount() > 0;
    }
}
