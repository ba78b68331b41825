package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Games of a page: hide and seek, spot the differences, the image comparator.
 */
@RunWith(RobolectricTestRunner.class)
public class GameElementsTest {

    private static final String SPOTS = "<page id=\"hp\" width=\"100\" height=\"100\"/>"
            + "<item name=\"cat\" image=\"img/red.png\"><spot reference=\"s1\"/><spot reference=\"s2\"/></item>"
            + "<actions name=\"finishedActions\"><action name=\"goToWeb\" url=\"http://example.org/found\" externMode=\"true\"/></actions>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEImageComparator id=\"cmp\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\">"
                        + "<beforeImage image=\"img/red.png\"/><afterImage image=\"img/green.png\"/></LEImageComparator>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    /**
     * A page with the game (top half), its counter (a text) and its two spots (pictures, below), whose finished
     * action opens a web page.
     */
    private ElementsFixture game(String element, String counter) throws Exception {
        return game(element, counter, "");
    }

    /** The same page, followed in its article by what follows (more pages). */
    private ElementsFixture game(String element, String counter, String following) throws Exception {
        return new ElementsFixture(this.folder.newFolder(), element.replace("/>", ">" + SPOTS + "</" + element.substring(1, element.indexOf(' ')) + ">")
                + "<LEText id=\"" + counter + "\" x=\"0.6\" y=\"0\" width=\"0.4\" height=\"0.1\" brutContent=\"-\" contentText=\"-\""
                + " HTMLContentWithStyle=\"&lt;body&gt;--afdpbodytext--&lt;/body&gt;\"/>"
                + "<LEImage id=\"s1\" x=\"0\" y=\"0.6\" width=\"0.15\" height=\"0.15\" fileSource=\"img/green.png\"/>"
                + "<LEImage id=\"s2\" x=\"0.2\" y=\"0.6\" width=\"0.15\" height=\"0.15\" fileSource=\"img/green.png\"/>" + following);
    }

    private static void tap(ElementsFixture fixture, String id) {
        float[] point = ReaderTouches.at(fixture.shown(id), 0.5, 0.5);
        ReaderTouches.tap(fixture.reader, point[0], point[1]);
    }

    /**
     * The text the counter was last given, in its top web view: the text adds a new one at each start, over the
     * one of the previous start.
     */
    private static String counter(ElementsFixture fixture, String id) {
        ViewGroup text = fixture.shown(id);
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) text.getChildAt(text.getChildCount() - 1)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    private static String finished(ElementsFixture fixture) throws Exception {
        ElementsFixture.settle(() -> shadowOf(fixture.reader).peekNextStartedActivity() != null);
        Intent intent = shadowOf(fixture.reader).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void hideAndSeekCountsFoundSpotsThenRunsItsFinishedActions() throws Exception {
        ElementsFixture page = game("<LEHideAndSeek id=\"has\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" spotCountReference=\"count\"/>", "count");
        page.shown("has");
        ElementsFixture.settle(() -> counter(page, "count") != null && counter(page, "count").contains("0 / 2"));
        assertTrue(counter(page, "count"), counter(page, "count").contains("0 / 2"));

        tap(page, "s1");
        ElementsFixture.settle(() -> counter(page, "count").contains("1 / 2"));
        assertTrue(counter(page, "count"), counter(page, "count").contains("1 / 2"));
        tap(page, "s1");
        assertNull(finished(page));
        tap(page, "s2");

        assertEquals("http://example.org/found", finished(page));
    }

    @Test
    public void spotTheDifferencesCountsEachSpotOnce() throws Exception {
        ElementsFixture page = game("<LESpotDifferences id=\"diff\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" diffCountReference=\"left\"/>", "left");
        page.shown("diff");

        tap(page, "s1");
        ElementsFixture.settle(() -> counter(page, "left") != null && counter(page, "left").contains(">1<"));
        assertTrue(counter(page, "left"), counter(page, "left").contains(">1<"));
        tap(page, "s1");
        assertNull(finished(page));
        tap(page, "s2");

        assertEquals("http://example.org/found", finished(page));
        assertTrue(counter(page, "left"), counter(page, "left").contains(">0<"));
    }

    @Test
    public void spotTheDifferencesKeepsItsFindsWhenThePageIsShownAgain() throws Exception {
        // a second page in the article: turning to it pauses the game's page, which stays loaded as its neighbour
        ElementsFixture page = game("<LESpotDifferences id=\"diff\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" diffCountReference=\"left\"/>", "left",
                "</page><page id=\"p2\" name=\"2\" width=\"300\" height=\"300\">");
        LayoutElement<?> game = page.shown("diff");

        tap(page, "s1");
        ElementsFixture.settle(() -> counter(page, "left") != null && counter(page, "left").contains(">1<"));
        assertTrue(counter(page, "left"), counter(page, "left").contains(">1<"));

        // to the next page and back, as the user turns them
        ReaderView reader = page.reader.getReaderView();
        float[] low = ReaderTouches.at(reader, 0.5, 0.7);
        float[] high = ReaderTouches.at(reader, 0.5, 0.2);
        ReaderTouches.drag(page.reader, low[0], low[1], high[0], high[1], 150);
        assertEquals(1, reader.getCurrentPageIndex());
        ReaderTouches.drag(page.reader, high[0], high[1], low[0], low[1], 150);
        assertEquals(0, reader.getCurrentPageIndex());
        // the same element, started again without a new load
        assertSame(game, page.shown("diff"));

        tap(page, "s1");
        assertNull(finished(page));
        assertTrue(counter(page, "left"), counter(page, "left").contains(">1<"));
        tap(page, "s2");

        assertEquals("http://example.org/found", finished(page));
        assertTrue(counter(page, "left"), counter(page, "left").contains(">0<"));
    }

    @Test
    public void imageComparatorCursorIsSavedAndRestored() throws Exception {
        final LayoutElement<?> comparator = this.fixture.shown("cmp");
        final int initial = ((LEImageComparatorState) comparator.saveInstanceState()).getCursorPosition();
        float[] point = ReaderTouches.at(comparator, 0.25, 0.5);
        ElementsFixture.settle(() -> {
            ReaderTouches.tap(this.fixture.reader, point[0], point[1]);
            return ((LEImageComparatorState) comparator.saveInstanceState()).getCursorPosition() != initial;
        });
        final LEImageComparatorState state = (LEImageComparatorState) comparator.saveInstanceState();
        assertEquals(2500, state.getCursorPosition(), 100);

        // the state a full-screen view or a nested document hands on
        this.fixture.document.findLayoutElementDescriptionByID("cmp").injectState(state);
        LayoutElement<?> again = this.fixture.create("cmp");
        again.load();
        ElementsFixture.settle(() -> ((LEImageComparatorState) again.saveInstanceState()).getCursorPosition() == state.getCursorPosition());

        assertEquals(state.getCursorPosition(), ((LEImageComparatorState) again.saveInstanceState()).getCursorPosition());
    }
}
