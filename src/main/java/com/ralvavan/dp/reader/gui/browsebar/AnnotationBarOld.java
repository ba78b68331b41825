/*
 * Adapts the annotation view for the browse bar. Its navigation callback jumps to a location with
 * changeDisplayState false, and registered touch listeners see every touch event that passes
 * through interception.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.glasspane.AnnotationView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.concurrent.CopyOnWriteArrayList;

public class AnnotationBarOld extends AnnotationView {

    protected CopyOnWriteArrayList<View.OnTouchListener> touchListeners = new CopyOnWriteArrayList<View.OnTouchListener>();

    public AnnotationBarOld(Context context, AVEDocument doc, final BrowseBar.BrowseBarListener listener) {
        super(context);
        setAnnotationImpl(new AnnotationBar.AnnotationBarImpl(this, doc) {
            @Override
            public final void onGoToLocation(ReaderLocation location) {
                listener.goToLocation(location, false);
            }
        });
    }

    public final void addTouchListener(View.OnTouchListener listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each listener sees the event before normal interception, and their return values are
        // ignored, so they can observe the event but never consume it. The copy-on-write list
        // allows listeners to be added while events are being dispatched.
        for (View.OnTouchListener listener : touchListeners) {
            listener.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

}
