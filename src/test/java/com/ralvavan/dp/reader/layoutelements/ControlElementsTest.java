package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.events.DispatchListenersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls of a page, touched in the reader: toggle buttons, markers, the colour picker, the synopsis and action
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlElementsTest {

    private static String click(String url) {
        return "<actions name=\"Click\"><action name=\"goToWeb\" url=\"" + url + "\"/></actions>";
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        String toggle = " y=\"0\" width=\"0.3\" height=\"0.25\" channel=\"1\" defaultImage=\"img/green.png\" selectedImage=\"img/red.png\">"
                + click("http://example.org/toggle") + "</LEToggleButton>";
        this.fixture = new ElementsFixture(this.folder.getRoot(), "<LEToggleButton id=\"t1\" x=\"0\"" + toggle
                + "<LEToggleButton id=\"t2\" x=\"0.5\"" + toggle
                + "<LESynopsis id=\"syn\" x=\"0\" y=\"0.3\" width=\"1\" height=\"0.3\"><cell title=\"One\" description=\"First\"/>"
                + "<cell title=\"Two\" description=\"Second\"><actions name=\"actions\"><action name=\"goToWeb\" url=\"http://example.org/two\"/>"
                + "</actions></cell></LESynopsis>"
                + "<LEColorPicker id=\"c1\" x=\"0\" y=\"0.65\" width=\"0.4\" height=\"0.35\" image=\"img/red.png\" colorChannel=\"3\"/>"
                + "<LEActionFrame id=\"f1\" x=\"0.5\" y=\"0.65\" width=\"0.4\" height=\"0.35\" color=\"#00000000\">"
                + click("http://example.org/frame") + "</LEActionFrame>");
    }

    private static int shownColour(LayoutElement<?> button) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) button.getChildAt(0)).getDrawable();
        return drawable == null ? 0 : drawable.getBitmap().getPixel(0, 0);
    }

    /** A tap at these fractions of the element, through the reader's window. */
    private void tap(LayoutElement<?> element, double fx, double fy) {
        float[] point = ReaderTouches.at(element, fx, fy);
        ReaderTouches.tap(this.fixture.reader, point[0], point[1]);
    }

    /** The web page the reader opened last, or null. */
    private static String openedPage(Activity reader) {
        Intent intent = shadowOf(reader).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK);
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void toggleButtonsOfAChannelSelectOneAtATime() throws Exception {
        final LayoutElement<?> first = this.fixture.shown("t1");
        final LayoutElement<?> second = this.fixture.shown("t2");
        ElementsFixture.settle(() -> shownColour(first) == Color.GREEN && shownColour(second) == Color.GREEN);

        tap(first, 0.5, 0.5);
        assertEquals(Color.RED, shownColour(first));
        assertEquals("http://example.org/toggle", openedPage(this.fixture.reader));

        tap(second, 0.5, 0.5);
        assertEquals(Color.GREEN, shownColour(first));
        assertEquals(Color.RED, shownColour(second));
    }

    @Test
    public void colourPickerSendsTheTappedColourOnItsChannel() throws Exception {
        final List<Integer> colours = new ArrayList<Integer>();
        ColorChannelListener listener = new ColorChannelListener() {
            @Override
            public void onColorChanged(int channel, int color) {
                colours.add(channel);
                colours.add(color);
            }
        };
        DispatchListenersManager.getInstance().addListener(ColorChannelListener.class, listener);
        try {
            final LayoutElement<?> picker = this.fixture.shown("c1");
            ElementsFixture.settle(() -> ((ImageView) picker.getChildAt(0)).getDrawable() != null);

            tap(picker, 0.25, 0.5);
            ElementsFixture.settle(() -> !colours.isEmpty());

            assertEquals(3, (int) colours.get(0));
            assertEquals(Color.RED, (int) colours.get(1));
        } finally {
            DispatchListenersManager.getInstance().removeListener(ColorChannelListener.class, listener);
        }
    }

    @Test
    public void synopsisListsItsCellsAndRunsTheActionsOfATappedOne() {
        LayoutElement<?> synopsis = this.fixture.shown("syn");
        ListView list = (ListView) synopsis.getChildAt(0);
        assertEquals(2, list.getChildCount());

        float[] second = ReaderTouches.at(list.getChildAt(1), 0.5, 0.5);
        ReaderTouches.tap(this.fixture.reader, second[0], second[1]);

        assertEquals("http://example.org/two", openedPage(this.fixture.reader));
    }

    @Test
    public void actionFrameRunsItsClickActionsOnATap() {
        tap(this.fixture.shown("f1"), 0.5, 0.5);

        assertEquals("http://example.org/frame", openedPage(this.fixture.reader));
    }

    /**
     * A marker at the foot of a page: its actions run when the page is shown, its leave actions when a zoom takes it
     * out of view, its actions again when it comes back, and its leave actions when the page is turned.
     */
    @Test
    public void markerRunsItsActionsAsItsAreaComesIntoAndGoesOutOfView() throws Exception {
        String images = "<LEImage id=\"i1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/photo1.png\"/>"
                + "<LEImage id=\"i2\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/photo2.png\"/>"
                + "<LEImage id=\"i3\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/photo1.png\"/>";
        String page = "<LEImageCollection id=\"col\" x=\"0.1\" y=\"0.05\" width=\"0.4\" height=\"0.2\">" + images + "</LEImageCollection>"
                + "<LEMarker id=\"m\" x=\"0\" y=\"0.85\" width=\"1\" height=\"0.1\">"
                + "<actions name=\"allAveActions\"><action name=\"changeContentIndex\" contentId=\"col\" direction=\"NEXT\"/></actions>"
                + "<actions name=\"onLeaveMarkerActions\"><action name=\"goToWeb\" url=\"http://example.org/left\"/></actions></LEMarker>";
        ReaderPrivateActivity reader = ReaderTouches.open(ReaderTouches.document(this.folder,
                "<document issueId=\"m\" articleNavigation=\"SWIPE\"><readerSettings zoomMax=\"3\" canZoom=\"true\"/>"
                        + "<layout id=\"portrait\" orientation=\"VERTICAL\"/>"
                        + "<article id=\"a1\"><page id=\"p1\" name=\"1\" width=\"612\" height=\"792\">" + page + "</page></article>"
                        + "<article id=\"a2\"><page id=\"p2\" name=\"2\" width=\"612\" height=\"792\"/></article></document>"));
        LEImagesCollection collection = (LEImagesCollection) reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("col");
        assertEquals(1, collection.getContentIndex());
        assertNull(openedPage(reader));

        // a double tap at the top zooms in there: the foot of the page goes out of view, then comes back
        float[] top = ReaderTouches.at(collection, 0.5, 0.5);
        ReaderTouches.doubleTap(reader, top[0], top[1] + 40);
        assertEquals("http://example.org/left", openedPage(reader));
        ReaderTouches.doubleTap(reader, top[0], top[1] + 40);
        assertEquals(2, collection.getContentIndex());

        ReaderTouches.drag(reader, 280, 300, 40, 300, 150);
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals("http://example.org/left", openedPage(reader));
    }
}
