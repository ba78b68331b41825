package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.PdfTestFiles;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfContainerNewLibTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        PdfContainerNewLib.getInstance().close();
    }

    @Test
    public void rendersATileOfThePage() throws Exception {
        File pdf = PdfTestFiles.write(folder.getRoot(), "Hello world");
        PdfContainerNewLib container = PdfContainerNewLib.getInstance();
        container.open(pdf.getPath());
        assertTrue(container.isValid());
        assertEquals(1, container.CountPages());

        // The tile of the text line at zoom 2, as TileRenderingTask asks for it: the text's
        // baseline is at y = 100 pt from the top, so 200 px at zoom 2.
        Bitmap tile = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
        Bitmap result = container.getPageBitmap(tile, 0, -80, -160, 256, 64, 2, 2, 255);

        int dark = 0;
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 64; y++) {
                if (Color.red(result.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        assertEquals(Color.WHITE, result.getPixel(255, 0));
        assertTrue("text drawn: " + dark, dark > 200);
    }

    @Test
    public void searchFindsAWordOnItsPageOnly() throws Exception {
        File pdf = PdfTestFiles.write(folder.getRoot(), "alpha beta", "gamma delta");
        PdfContainerNewLib container = PdfContainerNewLib.getInstance();
        container.open(pdf.getPath());

        assertTrue(container.searchAll(0, "delta").isEmpty());
        List<RectF> found = container.searchAll(1, "Delta");
        assertEquals(1, found.size());
        // Device rect at the page's own size: the line's baseline is 100 pt from the top.
        RectF rect = found.get(0);
        assertTrue(rect.toString(), rect.left > 110 && rect.right < 200 && rect.top < rect.bottom
                && rect.bottom > 95 && rect.bottom < 110);
        assertFalse(container.searchAll(1, "epsilon").size() > 0);
    }
}
