package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the row views of an {@link AFGenAdapter}.
 */
public abstract class AFItem extends LinearLayout implements AFIGenItem
{
    /**
     * This (Context) constructor is the one the adapter calls by reflection.
     */
    public AFItem(Context context)
    {
        super(context);
    }
}
