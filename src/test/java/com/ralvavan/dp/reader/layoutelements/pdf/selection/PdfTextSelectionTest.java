package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.PdfTestFiles;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.layoutelements.pdf.data.FoxitAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;
import com.ralvavan.utils.dao.ObjectCriteria;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection and highlight on a 400 x 400 pt page reading "alpha beta", shown at 400 x 400 px:
 * "beta" spans about x 115 to 162 px, its line y 83 to 100 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTextSelectionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private DisplayContext display;
    private FoxitPDFTextHelper helper;

    @Before
    public void setUp() throws Exception {
        String path = PdfTestFiles.write(folder.getRoot(), "alpha beta").getPath();
        // As SelectionManager opens a page for selection.
        PdfContainerNewLib.getInstance().open(path);
        PdfContainerNewLib.getInstance().initTextPage(0);
        display = new DisplayContext(400, 400, 0, 0, 0, 0, true);
        display.setPdfPath(path);
        helper = new FoxitPDFTextHelper(PdfContainerNewLib.getInstance(), display);
    }

    @After
    public void tearDown() {
        PdfContainerNewLib.getInstance().close();
        DatabaseManager.release();
        DataBaseManager.release();
    }

    @Test
    public void savedHighlightIsDrawnAgainWhenThePageReloads() throws Exception {
        AnnotationsManager manager = new AnnotationsManager(context, null, "issue1", "user1",
                DataBaseManager.getInstance(context));
        // The reader's annotations are loaded before a selection starts.
        for (int i = 0; i < 500 && !manager.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        FoxitTextAnnotation original = new FoxitTextAnnotation(helper.getWord(new PointF(135, 92)), display, helper);
        original.setUserId("user1");
        original.setIssueId("issue1");
        original.setPath("0/0/0");
        PDFTextAnnotation highlight = new FoxitTextHighlight(original, helper,
                new DefaultAnnotationDecorator().getHighlightOptions());
        // Laid out on the page, as the overlay does with the working annotation before saving.
        highlight.allowUIThreadComputing(true);
        assertTrue(highlight.compute(false));
        highlight.setModificationDate(System.currentTimeMillis());
        FoxitAnnotationProvider provider = new FoxitAnnotationProvider(context, manager);
        assertTrue(provider.save(highlight));

        // Reloaded as AnnotationOverlay does for the page, then laid out on it again.
        List<PDFTextAnnotation> reloaded = provider.getRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "user_id='user1' AND ref_id='issue1' AND path='0/0/0' AND deleted=0";
            }
        });
        assertEquals(1, reloaded.size());
        final PDFTextAnnotation again = reloaded.get(0);
        assertTrue(again.has(FoxitTextHighlight.class));
        again.setContext(display);
        again.setHelper(helper);
        // The overlay computes it off the main thread, once the page's context is loaded.
        final boolean[] computed = new boolean[1];
        Thread refresh = new Thread(new Runnable() {
            @Override
            public void run() {
                computed[0] = again.compute(false);
            }
        });
        refresh.start();
        refresh.join();
        assertTrue(computed[0]);

        Bitmap page = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        again.draw(new Canvas(page));
        assertTrue(page.getPixel(138, 90) != Color.WHITE);
        assertEquals(Color.WHITE, page.getPixel(80, 92));
    }
}
