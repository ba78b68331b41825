/*
 * Feeds a list of models to a list view, building row views by reflection from a given class and
 * reusing recycled views of that same class. The list view calls getCount and getView; getView
 * picks or builds a row and hands it the model at that position through updateModel.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * An adapter over a list whose rows are views of one class, made with its (Context) constructor
 * and filled through {@link AFIGenItem#updateModel(Object)}.
 *
 * @param <T> the type of the models
 */
public class AFGenAdapter<T> extends BaseAdapter
{
    protected final Context _context;
    /**
     * getCount reports a null list as zero rows.
     */
    protected List<T> _dataItems;
    protected final Class<?> _itemViewType;

    /**
     * @param itemViewType a View class implementing {@link AFIGenItem}
     */
    public AFGenAdapter(Context context, List<T> data, Class<?> itemViewType)
    {
        this._context = context;
        this._dataItems = data;
        this._itemViewType = itemViewType;
    }

    @Override
    public int getCount()
    {
        return this._dataItems != null ? this._dataItems.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return this._dataItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled view whose exact class differs is not reused, since it may not take this
        // adapter's models; subclasses of the row class count as different classes too.
        if (view == null || view.getClass() != this._itemViewType)
        {
            view = this.createItemView();
        }
        ((AFIGenItem) view).updateModel(this.getItem(position));
        return view;
    }

    private View createItemView()
    {
        try
        {
            Constructor<?> constructor = this._itemViewType.getDeclaredConstructor(Context.class);
            // row classes may be package-private
            constructor.setAccessible(true);
            return (View) constructor.newInstance(this._context);
        }
        catch (InvocationTargetException e)
        {
            // An error thrown inside the row constructor is rethrown as itself when unchecked, or
            // wrapped otherwise, so the constructor's own error surfaces.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create " + this._itemViewType + " with a (Context) constructor", e);
        }
    }
}
