package com.ralvavan.dp.reader.layoutelements.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A PDF inset on a page: the reader shows the PDF page in the inset's area, on the page it opens at and on a page
 * turned to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfInsetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        ElementsFixture.drain();
        PdfContainerNewLib.getInstance().close();
    }

    /** Dark pixels of the screen in the inset's text line: from x 50 pt, baseline 100 pt from the top of the 400 pt page. */
    private static int darkTextPixels(Activity reader, View inset) {
        View window = reader.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        window.draw(new Canvas(screen));
        float[] from = ReaderTouches.at(inset, 50 / 400.0, 80 / 400.0);
        float[] to = ReaderTouches.at(inset, 0.5, 0.25);
        int dark = 0;
        for (int x = (int) from[0]; x < to[0]; x++) {
            for (int y = (int) from[1]; y < to[1]; y++) {
                dark += Color.red(screen.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        return dark;
    }

    /** Both insets draw the text, also the one with no srcRect (the whole PDF page). */
    @Test
    public void theInsetDrawsThePdfText() throws Exception {
        File pdf = PdfTestFiles.write(this.folder.getRoot(), "Hello world");
        // the 400 x 400 pt PDF page in the lower right half of the page, and again without srcRect in the upper left
        ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(), "<LEPDF id=\"pdf\" x=\"0.5\" y=\"0.5\" width=\"0.5\""
                + " height=\"0.5\" fileSource=\"" + pdf.getName() + "\" pageIndex=\"0\" srcRect=\"0,0,1,1\"/>"
                + "<LEPDF id=\"whole\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" fileSource=\"" + pdf.getName() + "\" pageIndex=\"0\"/>");
        LEPDF inset = fixture.shown("pdf");
        LEPDF whole = fixture.shown("whole");
        int[] dark = new int[2];
        ElementsFixture.settle(() -> (dark[0] = darkTextPixels(fixture.reader, inset)) > 20
                && (dark[1] = darkTextPixels(fixture.reader, whole)) > 20);
        assertTrue("text drawn", dark[0] > 20);
        assertTrue("text drawn without srcRect", dark[1] > 20);
    }

    @Test
    public void anInsetOnAPageTurnedToDrawsThePdfText() throws Exception {
        File document = ReaderTouches.document(this.folder, "<document issueId=\"pdf\" articleNavigation=\"SWIPE\">"
                + "<layout id=\"portrait\" orientation=\"VERTICAL\"/><article id=\"a1\"><page id=\"p1\" name=\"1\" width=\"600\" height=\"600\"/></article>"
                + "<article id=\"a2\"><page id=\"p2\" name=\"2\" width=\"600\" height=\"600\"><LEPDF id=\"pdf\" x=\"0.1\" y=\"0.1\""
                + " width=\"0.6\" height=\"0.6\" fileSource=\"inset.pdf\" pageIndex=\"0\" srcRect=\"0,0,1,1\"/></page></article></document>");
        assertTrue(PdfTestFiles.write(document, "Hello world").renameTo(new File(document, "inset.pdf")));
        ReaderPrivateActivity reader = ReaderTouches.open(document);

        ReaderTouches.drag(reader, 280, 300, 40, 300, 150);

        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        View inset = reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("pdf");
        int[] dark = new int[1];
        ElementsFixture.settle(() -> (dark[0] = darkTextPixels(reader, inset)) > 20);
        assertTrue("text drawn", dark[0] > 20);
    }
}
