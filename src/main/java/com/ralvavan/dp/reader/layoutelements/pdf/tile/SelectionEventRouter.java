/*
 * Declares handlers that route down, scroll, up and long-press touch events, plus prepare and
 * close hooks, for selection handling.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.view.MotionEvent;

public interface SelectionEventRouter {

    public void manageDown(MotionEvent e);
    
    public void manageScroll(MotionEvent e);
    
    public void manageUp(MotionEvent e);

    public void manageLongPressed(MotionEvent e);

    public void prepare();

    public void close();

}
