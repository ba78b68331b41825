/*
 * Supplies one ViewPager page per FourIssuesItem and reuses page views: destroyItem pushes each
 * removed IssuePagerCellView onto a stack and instantiateItem pops from it before building a new
 * one. Listeners given to addRootActionListeners are kept in a copy-on-write list and attached to
 * each page as it is instantiated. Because getItemPosition reports every page as stale,
 * notifyDataSetChanged rebuilds all visible pages, so they pick up new listeners and data.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter for a {@link ViewPager} showing {@link FourIssuesItem} pages.
 */
public class IssuePagerAdapter
    extends PagerAdapter
{
    /**
     * Held by reference, not copied; its size is the page count, so changes to it show only after
     * notifyDataSetChanged.
     */
    protected List<FourIssuesItem> _dataItems;
    protected CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners;

    protected Context _context;
    protected IssuePagerViewAttributesSet _attributes;

    /**
     * Views detached by destroyItem wait here until instantiateItem reuses them.
     */
    protected Stack<IssuePagerCellView> mRecycledViewList;

    /**
     * Default constructor
     */
    public IssuePagerAdapter(Context context, List<FourIssuesItem> dataItems, IssuePagerViewAttributesSet attributes)
    {
        super();
        _context = context;
        _dataItems = dataItems;
        _attributes = attributes;
        mRecycledViewList = new Stack<IssuePagerCellView>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object instantiateItem(View container, int position)
    {
        FourIssuesItem data = _dataItems.get(position);
        // A recycled view still shows the previous page's model, so updateModel below has to run
        // on both the new and the reused path.
        IssuePagerCellView issuePagerCellView = inflateOrRecycleView(_context);
        issuePagerCellView.setTag(position);
        ((ViewPager)container).addView(issuePagerCellView);

        issuePagerCellView.updateModel(data);

        if (_rootActionListeners != null)
        {
            // Pages get the adapter's shared listener list instance, so clearing and refilling it
            // in addRootActionListeners also changes what these pages hold.
            issuePagerCellView.addRootActionListener(_rootActionListeners);
        }

        return issuePagerCellView;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every existing page on
        // notifyDataSetChanged, which is how new listeners reach pages already shown.
        return POSITION_NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewPager vp = ((ViewPager)container);
        IssuePagerCellView issuePager = ((IssuePagerCellView)object);
        // Pushed before removal so the next instantiateItem can pop it instead of constructing a
        // view.
        mRecycledViewList.push(issuePager);
        vp.removeView(issuePager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount()
    {
        return _dataItems.size();
    }

    /**
     * Add actions listeners to adapter, on no instance basis. This will notify
     * data changed to update the view.
     * 
     * @param listeners
     *            Listeners to add.
     */
    public void addRootActionListeners(List<IssuePagerListener> listeners)
    {
        if (_rootActionListeners == null)
        {
            _rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
        }

        // Clear then addAll replaces the listeners instead of merging; duplicates inside the given
        // list are kept.
        _rootActionListeners.clear();
        _rootActionListeners.addAll(listeners);

        notifyDataSetChanged();
    }

    /**
     * Last-in first-out: returns the most recently detached view, or a new one built from the
     * adapter's own context and attributes when the stack is empty.
     */
    protected IssuePagerCellView inflateOrRecycleView(Context context)
    {
        IssuePagerCellView issuePagerCellView = null;
        if (mRecycledViewList.isEmpty())
        {
            issuePagerCellView = new IssuePagerCellView(_context, _attributes);
        }
        else
        {
            issuePagerCellView = mRecycledViewList.pop();
        }
        return issuePagerCellView;
    }

}
