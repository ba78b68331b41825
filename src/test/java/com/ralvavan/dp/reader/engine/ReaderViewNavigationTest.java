package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvavan.dp.reader.engine.navigation.LayoutPager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentXMLParser;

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

@RunWith(RobolectricTestRunner.class)
public class ReaderViewNavigationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReaderView readerView;

    /**
     * Three articles: one page, three pages, one page holding the anchor "end".
     */
    private void open() throws IOException {
        String page = " layout=\"portrait\" width=\"800\" height=\"1000\"";
        String xml = "<document issueId=\"nav\" rightToLeftMode=\"false\">"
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
        this.readerView.resume();
        this.settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void goesToAnArticleAndPageThenToAnAnchor() throws IOException {
        this.open();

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
        // the first article is no longer a neighbour: it is unloaded
        assertEquals(LayoutPager.ComponentStateType.UNLOADED, this.readerView.getPagerArticles().getLayoutPager(0).getComponentStateType());
    }
}
