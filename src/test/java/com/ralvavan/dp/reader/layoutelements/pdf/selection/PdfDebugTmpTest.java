package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfTestFiles;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfDebugTmpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void debug() throws Exception {
        String path = PdfTestFiles.write(folder.getRoot(), "alpha beta").getPath();
        PdfContainerNewLib c = PdfContainerNewLib.getInstance();
        c.open(path);
        DisplayContext display = new DisplayContext(400, 400, 0, 0, 0, 0, true);
        display.setPdfPath(path);
        FoxitPDFTextHelper helper = new FoxitPDFTextHelper(c, display);
        System.out.println("DBG chars=" + c.getCharCount(0) + " text=[" + c.getText(0) + "]");
        for (int i = 0; i < c.getCharCount(0); i++) {
            EMBJavaSupport.RectangleF r = c.getCharBox(0, i);
            System.out.println("DBG " + i + " " + r);
        }
        System.out.println("DBG full=[" + helper.getFullText() + "] ready=" + helper.isReady(display));
        PointF p = new PointF(135, 92);
        System.out.println("DBG idx=" + helper.getCharIndex(p) + " p=" + p);
        FoxitTextSelector sel = new FoxitTextSelector(helper, display);
        TextExcerpt t = sel.select(PDFTextSelector.SelectStrategy.WORD, new PointF(135, 92), null, PDFTextSelector.SelectionDirection.FORWARD);
        System.out.println("DBG sel=" + (t == null ? null : t.getExcerpt()));
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 135, 92, 0);
        System.out.println("DBG ev=" + e.getX() + "," + e.getY());
    }
}
