package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.PdfTestFiles;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        PdfContainerNewLib.getInstance().close();
    }

    @Test
    public void pageDrawsItsTextInTiles() throws Exception {
        File pdf = PdfTestFiles.write(folder.getRoot(), "Hello world");
        LEPDFDescription description = new LEPDFDescription();
        description.setFileSource(new FileSource(folder.getRoot().getPath(), pdf.getName()));
        description.setPageIndex(0);
        description.setSrcRect(new Constants.Rect(0, 0, 1, 1));
        Page page = new Page("p1");
        page.setReaderSettings(new ReaderSettings());
        description.setParentPage(page);

        // The page at its own size, as LEBackgroundPDF sets it up: tiles also when not zoomed
        // (the description's default), the page given before the view is laid out, then scaled.
        TileView view = new TileView(RuntimeEnvironment.getApplication());
        view.setOnlyWhenScaled(description.isTileOnlyWhenScaledEnabled());
        view.setDataSource(description);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOriginalSize(400, 400);
        view.setCurrentScale(1, 1);
        view.setVisibleRect(new Rect(0, 0, 400, 400));

        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        int dark = 0;
        for (int i = 0; i < 100 && dark == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
            screen.eraseColor(Color.WHITE);
            view.draw(new Canvas(screen));
            // the text line: from x 50, baseline 100 pt from the top
            for (int x = 50; x < 200; x++) {
                for (int y = 80; y < 100; y++) {
                    if (Color.red(screen.getPixel(x, y)) < 100) {
                        dark++;
                    }
                }
            }
        }
        assertTrue("text drawn", dark > 50);
    }
}
