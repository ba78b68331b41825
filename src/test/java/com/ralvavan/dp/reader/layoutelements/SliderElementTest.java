package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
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

    /** A mostly horizontal drag moves the bar; the document opened again shows it where the finger lifted. */
    @Test
    public void sliderFollowsTheFingerAndKeepsWhereItWasLeft() {
        LEAnimatedSlider slider = this.fixture.shown("sl");
        float[] from = ReaderTouches.at(slider, 0.1, 0.4);
        float[] to = ReaderTouches.at(slider, 0.7, 0.5);
        ReaderTouches.drag(this.fixture.reader, from[0], from[1], to[0], to[1], 500);

        int progress = slider.sliderView.getProgress();
        assertTrue(String.valueOf(progress), progress >= 65 && progress <= 75);
        ReaderPrivateActivity again = ReaderTouches.open(this.fixture.folder);
        LEAnimatedSlider shown = (LEAnimatedSlider) again.getReaderView().getCurrentLayoutContainer().getLayoutElements().get(0);
        assertEquals(progress, shown.sliderView.getProgress());
    }
}
