package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.layoutelements.states.LESubLayoutState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Elements holding pages or opening views of their own: sublayouts, full-screen images.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerElementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LESubLayout id=\"sub\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"><page id=\"sp1\" width=\"300\" height=\"150\"/>"
                        + "<page id=\"sp2\" width=\"300\" height=\"150\"/></LESubLayout>"
                        + "<LEImage id=\"img\" x=\"0\" y=\"0.5\" width=\"0.5\" height=\"0.5\" fileSource=\"img/red.png\" fullScreen=\"true\""
                        + " fullScreenCaption=\"Red\"/>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void sublayoutPageIsSavedAndRestored() {
        LESubLayout sub = this.fixture.shown("sub");
        sub.changeContentIndex(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LESubLayoutState state = (LESubLayoutState) sub.saveInstanceState();
        assertEquals(1, state.getContentIndex());
        sub.changeContentIndex(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, sub.getContentIndex());

        sub.restoreInstanceState(state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, sub.getContentIndex());
    }

    @Test
    public void imageOpensFullScreenOnADoubleTap() {
        LEImage image = this.fixture.create("img");
        image.getEventWellListener().beginGesture(GestureType.DoubleTap, null, ElementsFixture.at(image, 0.5, 0.5));

        Intent intent = shadowOf(this.fixture.activity).getNextStartedActivity();
        assertEquals(LEImageFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(this.folder.getRoot(), "img/red.png").getPath(), intent.getStringExtra("ImagePath"));
        LEImageFullScreenActivity fullScreen = Robolectric.buildActivity(LEImageFullScreenActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) fullScreen.findViewById(android.R.id.content);
        assertNotNull(((ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getDrawable());
    }
}
