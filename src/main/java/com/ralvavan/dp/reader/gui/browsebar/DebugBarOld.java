package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.DebugBar;

/**
 * The debug panel of the reader bars: the glasspane's debug view, over the adapter that
 * DebugBar.DebugView.initAdapter built.
 */
public class DebugBarOld extends DebugBar.DebugView
{
    /**
     * Adds no behaviour of its own; everything comes from DebugBar.DebugView.
     */
    public DebugBarOld(Context context)
    {
        super(context);
    }
}
