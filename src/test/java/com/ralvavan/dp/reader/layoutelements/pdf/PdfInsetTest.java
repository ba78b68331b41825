package com.ralvavan.dp.reader.layoutelements.pdf;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A PDF inset on a page: the reader shows the PDF page in the inset's area.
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

    @Test
    public void theInsetDrawsThePdfText() throws Exception {
        File pdf = PdfTestFiles.write(this.folder.getRoot(), "Hello world");
        // the 400 x 400 pt PDF page in the lower right half of the page
        ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(), "<LEPDF id=\"pdf\" x=\"0.5\" y=\"0.5\" width=\"0.5\""
                + " height=\"0.5\" fileSource=\"" + pdf.getName() + "\" pageIndex=\"0\" srcRect=\"0,0,1,1\"/>");
        LEPDF inset = fixture.shown("pdf");
        View window = fixture.reader.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        int[] dark = new int[1];
        ElementsFixture.settle(() -> {
            screen.eraseColor(Color.WHITE);
            window.draw(new Canvas(screen));
            // the text line: from x 50 pt, baseline 100 pt from the top of the PDF page
            Constants.Point from = ElementsFixture.at(inset, 50 / 400.0, 80 / 400.0);
            Constants.Point to = ElementsFixture.at(inset, 0.5, 0.25);
            dark[0] = 0;
            for (int x = (int) from.x; x < to.x; x++) {
                for (int y = (int) from.y; y < to.y; y++) {
                    dark[0] += Color.red(screen.getPixel(x, y)) < 100 ? 1 : 0;
                }
            }
            return dark[0] > 20;
        });
        assertTrue("text drawn", dark[0] > 20);
    }
}
