package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;
import com.ralvavan.dp.reader.model.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A slider on a page, as the reader shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderElementTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEAnimatedSlider id=\"sl\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"/>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    private void touch(long down, int action, Constants.Point point) {
        EventWellLayout.getInstance(this.fixture.activity).onTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.x, point.y, 0));
        ElementsFixture.idle();
    }

    @Test
    public void sliderFollowsTheFingerAndKeepsWhereItWasLeft() {
        LEAnimatedSlider slider = this.fixture.shown("sl");
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, ElementsFixture.at(slider, 0.1, 0.1));
        touch(down, MotionEvent.ACTION_MOVE, ElementsFixture.at(slider, 0.3, 0.5));
        touch(down, MotionEvent.ACTION_MOVE, ElementsFixture.at(slider, 0.5, 0.9));
        touch(down, MotionEvent.ACTION_UP, ElementsFixture.at(slider, 0.5, 0.9));

        int progress = slider.sliderView.getProgress();
        assertTrue(String.valueOf(progress), progress >= 45 && progress <= 55);
        assertEquals(progress, this.fixture.<LEAnimatedSlider>create("sl").sliderView.getProgress());
    }
}
