package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;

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

    @Test
    public void sliderFollowsTheFingerAndKeepsWhereItWasLeft() {
        LEAnimatedSlider slider = this.fixture.shown("sl");
        float[] from = ReaderTouches.at(slider, 0.1, 0.1);
        float[] to = ReaderTouches.at(slider, 0.5, 0.9);
        ReaderTouches.drag(this.fixture.reader, from[0], from[1], to[0], to[1], 500);

        int progress = slider.sliderView.getProgress();
        assertTrue(String.valueOf(progress), progress >= 45 && progress <= 55);
        assertEquals(progress, this.fixture.<LEAnimatedSlider>create("sl").sliderView.getProgress());
    }
}
