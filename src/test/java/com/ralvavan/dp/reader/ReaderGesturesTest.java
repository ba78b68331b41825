package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Taps, drags, double taps and pinches on the pages of ReaderPrivateActivity, sent to its window as a finger gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderGesturesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Three articles, the first with three pages; reading motions at the top of its first two pages, an
     * action frame at the bottom of its first page going to the last article.
     */
    private static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<document issueId=\"gestures\" rightToLeftMode=\"false\" swipeEnabled=\"true\" articleNavigation=\"SWIPE\" pagingMode=\"0\" fadeTransitionEnable=\"false\">\n"
            + "  <readerSettings zoomMax=\"3\" canZoom=\"true\" snapActivated=\"true\" guidedNavigationActivated=\"true\"/>\n"
            + "  <layout id=\"portrait\" orientation=\"VERTICAL\"><spreadBar height=\"44\" popUpSize=\"150\"/></layout>\n"
            + "  <menuBar position=\"1\" height=\"44\"><item type=\"1\"/><item type=\"9\"/></menuBar>\n"
            + "  <article id=\"a1\">\n"
            + page("p1", 0, "<readingMotion x=\"0\" y=\"0\" width=\"1\" height=\"0.2\"/>",
                    "<LEActionFrame id=\"frame\" x=\"0.1\" y=\"0.8\" width=\"0.4\" height=\"0.15\"><actions name=\"Click\"><action name=\"goToArticle\" articleID=\"a3\"/></actions></LEActionFrame>")
            + page("p2", 1, "<readingMotion x=\"0\" y=\"0\" width=\"1\" height=\"0.2\"/>", "")
            + page("p3", 2, "", "")
            + "  </article>\n"
            + "  <article id=\"a2\">\n" + page("p4", 3, "", "") + "  </article>\n"
            + "  <article id=\"a3\">\n" + page("p5", 0, "", "") + "  </article>\n"
            + "</document>\n";

    private static String page(String id, int pdfPage, String motions, String elements)
    {
        return "    <page id=\"" + id + "\" name=\"" + id + "\" width=\"612\" height=\"792\">" + motions
                + "<background><LEBackgroundPDF id=\"bg" + id + "\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"pages.pdf\" pageIndex=\"" + pdfPage
                + "\" srcRect=\"0,0,1,1\"/></background>" + elements + "</page>\n";
    }

    private File document() throws Exception
    {
        return ReaderTouches.document(this.folder, DOCUMENT);
    }

    /**
     * A quick swipe across the page, from one side to the other, above the quick-action panel.
     */
    private static void swipe(ReaderPrivateActivity activity, boolean toTheLeft)
    {
        float[] left = ReaderTouches.at(shownPage(activity), 0.2, 0.3);
        float[] right = ReaderTouches.at(shownPage(activity), 0.8, 0.3);
        if (toTheLeft)
            ReaderTouches.drag(activity, right[0], right[1], left[0], left[1], 150);
        else
            ReaderTouches.drag(activity, left[0], left[1], right[0], right[1], 150);
    }

    private static LayoutContainer shownPage(ReaderPrivateActivity activity)
    {
        return activity.getReaderView().getCurrentLayoutContainer();
    }

    private static boolean barsShown(Activity activity)
    {
        MenuBar menuBar = ReaderBarsTest.find(activity.getWindow().getDecorView(), MenuBar.class);
        return menuBar != null && menuBar.isShown();
    }

    @Test
    public void aTapOnThePageShowsTheBarsAndTheNextHidesThem() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        float[] middle = ReaderTouches.at(shownPage(activity), 0.5, 0.5);
        ReaderTouches.tap(activity, middle[0], middle[1]);
        assertTrue(barsShown(activity));
        ReaderTouches.tap(activity, middle[0], middle[1]);
        assertFalse(barsShown(activity));
    }

    @Test
    public void aSlowDragBetweenPagesSettlesOnAPage() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        Pager pages = activity.getReaderView().pager.getCurrentLayoutPager().getPager();
        int height = pages.getHeight();
        float[] low = ReaderTouches.at(shownPage(activity), 0.5, 0.7);
        float[] high = ReaderTouches.at(shownPage(activity), 0.5, 0.3);
        // past the turning distance: the next page
        ReaderTouches.drag(activity, low[0], low[1], high[0], high[1], 600);
        assertEquals(1, activity.getReaderView().getCurrentPageIndex());
        assertEquals(height, pages.getScrollY());
        // short of it: back to the same page
        ReaderTouches.drag(activity, high[0], high[1], high[0], high[1] + height / 20, 600);
        assertEquals(1, activity.getReaderView().getCurrentPageIndex());
        assertEquals(height, pages.getScrollY());
    }

    @Test
    public void swipesTurnTheArticlesAndTheFirstHoldsItsEdge() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        swipe(activity, false);
        assertEquals(0, activity.getReaderView().getCurrentArticleIndex());
        assertEquals(0, activity.getReaderView().pager.getScrollX());
        swipe(activity, true);
        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
        swipe(activity, false);
        assertEquals(0, activity.getReaderView().getCurrentArticleIndex());
    }

    @Test
    public void rightToLeftReadingTurnsForwardWithASwipeToTheRight() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(ReaderTouches.document(this.folder,
                DOCUMENT.replace("rightToLeftMode=\"false\"", "rightToLeftMode=\"true\"")));
        swipe(activity, false);
        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
    }

    @Test
    public void aDoubleTapZoomsInAndTheNextReturnsToTheFittedPage() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        LayoutContainer page = shownPage(activity);
        double fittedWidth = page.getBounds().size.width;
        float[] middle = ReaderTouches.at(page, 0.5, 0.5);
        ReaderTouches.doubleTap(activity, middle[0], middle[1]);
        assertEquals(3.0, page.getScale(), 1e-6);
        ReaderTouches.doubleTap(activity, middle[0], middle[1]);
        assertEquals(1.0, page.getScale(), 1e-6);
        assertEquals(fittedWidth, page.getBounds().size.width, 0.5);
    }

    @Test
    public void aPinchOutZoomsInAndAPinchInAboutTheMiddleZoomsBackTowardTheFit() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        LayoutContainer page = shownPage(activity);
        float[] middle = ReaderTouches.at(page, 0.5, 0.5);
        ReaderTouches.pinch(activity, middle[0], middle[1], 100, 250);
        double zoomed = page.getScale();
        assertTrue(zoomed > 1.3);
        // the second finger comes down over the quick-action panel, on the middle of the right side
        ReaderTouches.pinch(activity, middle[0], middle[1], 250, 100);
        assertTrue(page.getScale() < zoomed - 0.2);
        assertTrue(page.getScale() >= 1.0);
    }

    @Test
    public void afterThePauseAndResumeATapOnAnActionFrameRunsItsAction() throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
        intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, document().getPath());
        ActivityController<ReaderPrivateActivity> reader = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup();
        ReaderActivityTest.settle();
        reader.pause().stop();
        ReaderActivityTest.settle();
        reader.restart().start().resume();
        ReaderActivityTest.settle();

        ReaderPrivateActivity activity = reader.get();
        float[] frame = ReaderTouches.at(shownPage(activity).getChildrenCollection().get("frame"), 0.5, 0.5);
        ReaderTouches.tap(activity, frame[0], frame[1]);
        assertEquals(2, activity.getReaderView().getCurrentArticleIndex());
        assertFalse(barsShown(activity));
    }
}
