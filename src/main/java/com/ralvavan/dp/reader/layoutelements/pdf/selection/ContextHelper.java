/*
 * Declares the lookups a caller needs to find the view under a screen point or id, test whether a
 * point lies over a PDF, and get each view's DisplayContext.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public interface ContextHelper 
{

    ActionBarActivity getActivity();

    boolean isViewPDFAt(Point location);

    View getViewAt(Point position);

    DisplayContext getContextFor(View view);

    View getViewById(String id);

    DisplayContext getContextFor(Point position);

    Context getApplicationContext();
}
