package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // a word that starts the page is found too
        assertEquals(1, container.searchAll(1, "gamma").size());
        assertTrue(container.searchAll(1, "epsilon").isEmpty());
    }
}
