package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.parser.AVEDocumentXMLParser;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerEventWell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderViewNavigationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The page transitions reported to the page selection listeners.
     */
    private final List<Integer> transitions = new ArrayList<Integer>();

    private ReaderView readerView;

    /**
     * Three articles: one page, three pages, one page holding the anchor "end".
     */
    private void open(boolean rightToLeft) throws IOException {
        String page = " layout=\"portrait\" width=\"800\" height=\"1000\"";
        String xml = "<document issueId=\"nav\" rightToLeftMode=\"" + rightToLeft + "\">"
                + "<layout id=\"portrait\" orientation=\"VERTICAL\"/>"
                + "<article id=\"a1\"><page id=\"p1\" name=\"1\"" + page + "/></article>"
                + "<article id=\"a2\"><page id=\"p2\" name=\"2\"" + page + "/><page id=\"p3\" name=\"3\"" + page + "/>"
                + "<page id=\"p4\" name=\"4\"" + page + "/></article>"
                + "<article id=\"a3\"><page id=\"p5\" name=\"5\"" + page + "><anchor name=\"end\"/></page></article>"
                + "</document>";
        File file = new File(this.folder.getRoot(), "documentInfo.xml");
        try (Writer writer = new FileWriter(file)) {
            writer.write(xml);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AVEDocument document = new AVEDocumentXMLParser(activity, file.getPath()).parseDocument();
        this.readerView = new ReaderView(activity, document);
        activity.setContentView(this.readerView);
        this.readerView.addPageSelectionListener(new PageSelectionListener() {
            @Override
            public void onPageSelected(ReaderViewAbs view, int articleIndex, int pageIndex, boolean isManual, int transition) {
                ReaderViewNavigationTest.this.transitions.add(transition);
            }
        });
        this.readerView.resume();
        this.settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int lastTransition() {
        return this.transitions.get(this.transitions.size() - 1);
    }

    /**
     * A drag along one axis over a third of the reader, released.
     */
    private void drag(GestureHandler.GestureType axis, int sign) {
        PagerEventWell well = this.readerView.getPagerArticles().getPagerLayoutEventWell();
        boolean horizontal = axis == GestureHandler.GestureType.ScrollHorizontal;
        float distance = sign * (horizontal ? this.readerView.getWidth() : this.readerView.getHeight()) / 3f;
        GestureHandler.Direction direction = horizontal ? (sign > 0 ? GestureHandler.Direction.Left : GestureHandler.Direction.Right)
                : (sign > 0 ? GestureHandler.Direction.Top : GestureHandler.Direction.Bottom);
        assertTrue(well.beginGesture(axis, direction, new Constants.Point(10, 10)));
        if (horizontal) {
            well.scrollHorizontal(null, distance);
        } else {
            well.scrollVertical(null, distance);
        }
        well.endGesture(axis, direction);
        this.settle();
    }

    @Test
    public void swipesToTheNextArticleDownItsPagesAndBack() throws IOException {
        this.open(false);
        assertEquals(ReaderViewAbs.PageTransition.OTHER, this.lastTransition());

        this.drag(GestureHandler.GestureType.ScrollHorizontal, 1);
        assertEquals(1, this.readerView.getCurrentArticleIndex());
        assertEquals(ReaderViewAbs.PageTransition.NEXT_ARTICLE, this.lastTransition());

        this.drag(GestureHandler.GestureType.ScrollVertical, 1);
        assertEquals(1, this.readerView.getCurrentArticleIndex());
        assertEquals(1, this.readerView.getCurrentPageIndex());
        assertEquals(ReaderViewAbs.PageTransition.NEXT_PAGE, this.lastTransition());

        this.drag(GestureHandler.GestureType.ScrollVertical, -1);
        assertEquals(0, this.readerView.getCurrentPageIndex());
        assertEquals(ReaderViewAbs.PageTransition.PREVIOUS_PAGE, this.lastTransition());

        this.drag(GestureHandler.GestureType.ScrollHorizontal, -1);
        assertEquals(0, this.readerView.getCurrentArticleIndex());
        assertEquals(ReaderViewAbs.PageTransition.PREVIOUS_ARTICLE, this.lastTransition());
    }

    @Test
    public void goesToAnArticleAndPageThenToAnAnchor() throws IOException {
        this.open(false);

        this.readerView.navigateToPage(1, 2);
        this.settle();
        assertEquals(1, this.readerView.getCurrentArticleIndex());
        assertEquals(2, this.readerView.getCurrentPageIndex());
        assertEquals("p4", this.readerView.getCurrentLayoutContainer().getPageModel().getIndex());

        this.readerView.goToAnchor("end");
        this.settle();
        assertEquals(2, this.readerView.getCurrentArticleIndex());
        assertEquals(0, this.readerView.getCurrentPageIndex());
        assertEquals("p5", this.readerView.getCurrentLayoutContainer().getPageModel().getIndex());
    }

    @Test
    public void rightToLeftReadingTurnsForwardWithADragToTheRight() throws IOException {
        this.open(true);

        this.drag(GestureHandler.GestureType.ScrollHorizontal, -1);
        assertEquals(1, this.readerView.getCurrentArticleIndex());
        assertTrue(this.readerView.getPagerArticles().getScrollX() < 0);
    }
}
