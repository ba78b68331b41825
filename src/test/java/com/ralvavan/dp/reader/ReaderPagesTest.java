package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.os.Task;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The pages under the user's fingers: guided reading from a tap on a reading motion, a page shown at its own size,
 * the menu bar's label of the page turned to, a jump to a page of another article.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception
    {
        ElementsFixture.drain();
        PdfContainerNewLib.getInstance().close();
    }

    private static String page(String id, String name, int pdfPage, String content)
    {
        return "    <page id=\"" + id + "\" name=\"" + name + "\" width=\"612\" height=\"792\">\n" + content
                + "      <background><LEBackgroundPDF id=\"bg" + id + "\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"pages.pdf\" pageIndex=\""
                + pdfPage + "\" srcRect=\"0,0,1,1\"/></background>\n    </page>\n";
    }

    /**
     * Three articles, the first of three PDF pages, the second of two: reading motions on the top left and bottom
     * right quarters of the first page and on the second page; frames on the first page's bottom left quarter show or
     * hide the bars, and on its top right quarter go to the second page of the second article.
     */
    private File document() throws Exception
    {
        return ReaderTouches.document(this.folder, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<document issueId=\"pages\" swipeEnabled=\"true\" articleNavigation=\"SWIPE\" pagingMode=\"0\">\n"
                + "  <readerSettings zoomMax=\"3\" canZoom=\"true\" guidedNavigationActivated=\"true\"/>\n"
                + "  <layout id=\"portrait\" orientation=\"VERTICAL\"><spreadBar height=\"44\" popUpSize=\"150\"/></layout>\n"
                + "  <menuBar position=\"1\" height=\"44\"><item type=\"1\"/><item type=\"9\"/></menuBar>\n"
                + "  <article id=\"a1\">\n"
                + page("p1", "Cover", 0, "      <readingMotion x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\"/>\n"
                        + "      <readingMotion x=\"0.5\" y=\"0.5\" width=\"0.5\" height=\"0.5\"/>\n"
                        + "      <LEActionFrame id=\"ui\" x=\"0\" y=\"0.5\" width=\"0.5\" height=\"0.5\" color=\"#00000000\"><actions name=\"Click\"><action type=\"833\"/></actions></LEActionFrame>\n"
                        + "      <LEActionFrame id=\"jump\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"0.5\" color=\"#00000000\"><actions name=\"Click\"><action name=\"goToPage\" articleID=\"a2\" pageIndex=\"1\"/></actions></LEActionFrame>\n")
                + page("p2", "Inside", 1, "      <readingMotion x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"/>\n")
                + page("p3", "Back", 2, "")
                + "  </article>\n"
                + "  <article id=\"a2\">\n" + page("p4", "Tides", 3, "") + page("p4b", "Again", 0, "") + "  </article>\n"
                + "  <article id=\"a3\">\n" + page("p5", "Last", 0, "") + "  </article>\n"
                + "</document>\n");
    }

    /**
     * The window point at these fractions of the page the container shows.
     */
    private static float[] onPage(LayoutContainer container, double fx, double fy)
    {
        Constants.Rect bounds = container.getBounds();
        float[] origin = ReaderTouches.at(container, 0, 0);
        return new float[] { (float) (origin[0] + bounds.origin.x + fx * bounds.size.width), (float) (origin[1] + bounds.origin.y + fy * bounds.size.height) };
    }

    /**
     * Whether the window shows the text line at the top of the first PDF page ("Welcome to the example document",
     * about 180 pt down the 792 pt page) on the shown page.
     */
    private static boolean showsFirstLine(ReaderPrivateActivity activity, Bitmap screen)
    {
        screen.eraseColor(Color.WHITE);
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        LayoutContainer page = activity.getReaderView().getCurrentLayoutContainer();
        float[] from = onPage(page, 0, 0.2);
        float[] to = onPage(page, 1, 0.26);
        int dark = 0;
        for (int x = (int) from[0]; x < to[0]; x++)
        {
            for (int y = (int) from[1]; y < to[1]; y++)
                dark += Color.red(screen.getPixel(x, y)) < 100 ? 1 : 0;
        }
        return dark > 100;
    }

    /**
     * Waits, as the user does, until the page shows, then lets all its PDF tiles come in: each fades in for 500 ms,
     * and under Robolectric a fade running under a finger moves the clock on past the long press delay.
     */
    private static void shown(ReaderPrivateActivity activity) throws Exception
    {
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        ElementsFixture.settle(() -> showsFirstLine(activity, screen));
        final boolean[] rendered = new boolean[1];
        new Task<Void, Void>(null)
        {
            @Override
            public Void doInBackground()
            {
                return null;
            }

            @Override
            public void postExecute(Void result)
            {
                rendered[0] = true;
            }
        }.executeOnExecutor(PdfContainerNewLib.getExecutor());
        ElementsFixture.settle(() -> rendered[0]);
        ReaderActivityTest.settle();
    }

    private static void tap(ReaderPrivateActivity activity, float[] point)
    {
        ReaderTouches.tap(activity, point[0], point[1]);
    }

    @Test
    public void guidedReadingStartsFromTheDetectorBarAndGoesToTheNextMotion() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        View window = activity.getWindow().getDecorView();
        LayoutContainer page = activity.getReaderView().getCurrentLayoutContainer();
        shown(activity);
        tap(activity, onPage(page, 0.25, 0.25));
        RMDetectorBar detector = ReaderActivityTest.find(window, RMDetectorBar.class);
        assertNotNull("detector bar shown", detector);

        tap(activity, ReaderTouches.at(ReaderBarsTest.button(detector, R.string.afdpreader_rm_start), 0.5, 0.5));
        RMNavigationBar navigation = ReaderActivityTest.find(window, RMNavigationBar.class);
        assertNotNull("navigation bar shown", navigation);
        tap(activity, ReaderTouches.at(ReaderBarsTest.button(navigation, R.string.afdpreader_rm_next), 0.5, 0.5));
        // the reader's middle shows the bottom right quarter of the page, zoomed in
        float[] middle = ReaderTouches.at(activity.getReaderView(), 0.5, 0.5);
        float[] quarter = onPage(page, 0.5, 0.5);
        float[] corner = onPage(page, 1, 1);
        assertEquals(2, page.getScale(), 0.1);
        assertTrue(middle[0] > quarter[0] && middle[0] < corner[0] && middle[1] > quarter[1] && middle[1] < corner[1]);
    }

    @Test
    public void theMenuBarLabelsThePageTurnedTo() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        View window = activity.getWindow().getDecorView();
        shown(activity);
        // the bars open by a tap on the frame whose action shows them
        tap(activity, onPage(activity.getReaderView().getCurrentLayoutContainer(), 0.25, 0.75));
        MenuBar menuBar = ReaderActivityTest.find(window, MenuBar.class);
        assertNotNull("menu bar shown", menuBar);
        float[] from = ReaderTouches.at(activity.getReaderView(), 0.5, 0.7);
        float[] to = ReaderTouches.at(activity.getReaderView(), 0.5, 0.2);
        ReaderTouches.drag(activity, from[0], from[1], to[0], to[1], 150);
        assertEquals(1, activity.getReaderView().getCurrentPageIndex());
        assertTrue(ElementsFixture.find(menuBar, "Inside"));
    }

    @Test
    public void aJumpToAPageOfAnotherArticleShowsThatPageDrawnAndTakingTouches() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document());
        View window = activity.getWindow().getDecorView();
        shown(activity);
        float[] jump = onPage(activity.getReaderView().getCurrentLayoutContainer(), 0.75, 0.25);
        tap(activity, jump);
        assertEquals(1, activity.getReaderView().getCurrentPageIndex());
        // back to the first article with a swipe, and the same jump again
        float[] left = ReaderTouches.at(activity.getReaderView(), 0.2, 0.3);
        float[] right = ReaderTouches.at(activity.getReaderView(), 0.8, 0.3);
        ReaderTouches.drag(activity, left[0], left[1], right[0], right[1], 150);
        assertEquals(0, activity.getReaderView().getCurrentArticleIndex());
        tap(activity, jump);
        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
        assertEquals(1, activity.getReaderView().getCurrentPageIndex());
        LayoutContainer page = activity.getReaderView().getCurrentLayoutContainer();
        assertEquals("Again", page.getPageModel().getName());
        // the reader shows that page, and its PDF draws
        assertEquals(ReaderTouches.at(activity.getReaderView(), 0, 0)[1], ReaderTouches.at(page, 0, 0)[1], 1);
        shown(activity);
        assertTrue("page drawn", showsFirstLine(activity, Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // a tap on it shows the bars, a double tap zooms in
        tap(activity, onPage(page, 0.5, 0.5));
        assertNotNull("menu bar shown", ReaderActivityTest.find(window, MenuBar.class));
        float[] middle = onPage(page, 0.5, 0.5);
        ReaderTouches.doubleTap(activity, middle[0], middle[1]);
        assertEquals(3.0, page.getScale(), 1e-6);
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp")
    public void aPageAsWideAsTheReaderDraws() throws Exception
    {
        // the page is as wide as the reader: its fit scale is 1
        File document = ReaderTouches.document(this.folder, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<document issueId=\"one\" swipeEnabled=\"true\" articleNavigation=\"SWIPE\" pagingMode=\"0\">\n"
                + "  <layout id=\"portrait\" orientation=\"VERTICAL\"/>\n"
                + "  <menuBar position=\"1\" height=\"44\"><item type=\"1\"/></menuBar>\n"
                + "  <article id=\"a1\">\n" + page("p1", "1", 0, "").replace("width=\"612\" height=\"792\"", "width=\"600\" height=\"776\"")
                + "  </article>\n"
                + "</document>\n");
        ReaderPrivateActivity activity = ReaderTouches.open(document);
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        ElementsFixture.settle(() -> showsFirstLine(activity, screen));
        assertTrue("page drawn", showsFirstLine(activity, screen));
    }
}
