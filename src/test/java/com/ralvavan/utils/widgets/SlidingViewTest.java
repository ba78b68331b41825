/*
 * Checks SlidingView's opening and closing by setState, by a touch beside the panel, by toggle and
 * by hide, that it ends up GONE when closed, and that its listener hears only real changes of
 * state. The panel takes half the width of an 800 by 600 layout, so a touch at x = 100 lands on it
 * and one at x = 700 beside it.
 */
package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingViewTest
{
    @Test
    public void opensClosesReportsOnlyChangesAndClosesOnATouchOutsideThePanel()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingView sliding = new SlidingView(activity);
        sliding.setContentView(new View(activity));
        // A width ratio of 0.5 makes the panel 400 px wide once laid out at 800 px below.
        sliding.setContentSizeRatio(0.5f, 1f);
        activity.setContentView(sliding, new FrameLayout.LayoutParams(-1, -1));
        final List<Boolean> states = new ArrayList<Boolean>();
        sliding.addStateChangedListener(new SlidingView.Listener()
        {
            @Override
            public void onSlidingViewStateChanged(boolean shown)
            {
                states.add(shown);
            }
        });
        assertFalse(sliding.isShown());

        sliding.setState(true, true);
        // A second call for the same shown state adds nothing to states, which is why four changes
        // are counted later and not five.
        sliding.setState(true, false);
        sliding.layout(0, 0, 800, 600);
        // Runs what the main looper has posted within one second of its clock, so the opening has
        // finished before the check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(sliding.isShown());

        // a touch on the panel (left half) keeps it open, one beside it closes it
        long now = SystemClock.uptimeMillis();
        sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertTrue(sliding.isShown());
        sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 300, 0));
        assertFalse(sliding.isShown());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // After closing and another second of the looper clock, the view is GONE rather than
        // merely reported as not shown.
        assertEquals(View.GONE, sliding.getVisibility());

        sliding.toggle();
        assertTrue(sliding.isShown());
        sliding.hide();
        // The four changes are: opened by setState, closed by the outside touch, opened by toggle
        // and closed by hide.
        assertEquals(4, states.size());
        assertEquals(Boolean.TRUE, states.get(0));
        assertEquals(Boolean.FALSE, states.get(1));
        assertEquals(Boolean.TRUE, states.get(2));
        assertEquals(Boolean.FALSE, states.get(3));
    }
}
