package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.model.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * A slider and a resizable text on a page, as the reader shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderAndTextElementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        new File(this.folder.getRoot(), "web").mkdirs();
        try (Writer writer = new FileWriter(new File(this.folder.getRoot(), "web/index.html"))) {
            writer.write("<html><body>Hello</body></html>");
        }
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEAnimatedSlider id=\"sl\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"/>"
                        + "<LETextResizable id=\"txt\" x=\"0\" y=\"0.5\" width=\"0.6\" height=\"0.5\" fileSource=\"web\" channel=\"2\" persistent=\"true\"/>"
                        + "<LEActionFrame id=\"plus\" x=\"0.7\" y=\"0.6\" width=\"0.3\" height=\"0.3\" color=\"#00000000\"><actions name=\"Click\">"
                        + "<action name=\"zoomInText\" contentId=\"txt\"><actionData typeId=\"action.zoomInText\"/></action></actions></LEActionFrame>");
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

    @Test
    public void zoomInTextEnlargesTheTextAndKeepsItsScaleOnItsChannel() {
        LETextResizable text = this.fixture.shown("txt");
        LayoutElement<?> plus = this.fixture.shown("plus");
        plus.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(plus, 0.5, 0.5));

        assertEquals("setSize(1.1)", shadowOf((WebView) text.getChildAt(0)).getLastEvaluatedJavascript());
        assertEquals(1.1f, LayoutElementValues.getInstance().getLayoutElementValue(text.channelPrefix + 2, "scale", 0f), 0.001f);
    }
}
