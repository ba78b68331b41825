package com.ralvavan.dp.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.WebOverlay;
import com.ralvavan.dp.reader.gui.browsebar.SearchBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SideToolbarBarOld;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the document names, in ReaderPrivateActivity on a document folder: the browse bar of its layout, its side
 * toolbar, a search result, a web page and a mail from an element.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDocumentBarsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String example() throws IOException
    {
        return FileUtils.readFileToString(new File("example/documentInfo.xml"), StandardCharsets.UTF_8);
    }

    /** The example with this element on its first page, below its text. */
    private ReaderPrivateActivity openWithElement(String xml, String element) throws IOException
    {
        return ReaderTouches.open(ReaderTouches.document(this.folder,
                xml.replace("<LEText id=\"text1\"", element + "\n      <LEText id=\"text1\"")));
    }

    private static String frame(String id, String action)
    {
        return "<LEActionFrame id=\"" + id + "\" x=\"0.1\" y=\"0.85\" width=\"0.4\" height=\"0.1\"><actions name=\"Click\">"
                + action + "</actions></LEActionFrame>";
    }

    /** A finger's tap on the middle of the element of the current page. */
    private static void tapElement(ReaderPrivateActivity activity, String id)
    {
        for (LayoutElement<?> element : activity.getReaderView().getCurrentLayoutContainer().getLayoutElements())
        {
            if (id.equals(element.getLayoutElementDescription().getID()))
            {
                float[] point = ReaderTouches.at(element, 0.5, 0.5);
                ReaderTouches.tap(activity, point[0], point[1]);
                return;
            }
        }
        throw new AssertionError("no element " + id);
    }

    private static View window(Activity activity)
    {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void aBrowseBarLayoutShowsTheSpreadBar() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(ReaderTouches.document(this.folder,
                example().replace("<spreadBar height=\"44\" popUpSize=\"150\"/>", "<browseBar height=\"44\"/>")));
        ReaderBarsTest.showBars(activity);
        assertTrue(ReaderBarsTest.find(window(activity), SpreadBar.class).isShown());
    }

    @Test
    public void aSideToolbarWithNoSideOpensOnTheLeft() throws Exception
    {
        String xml = example().replace("<toc>", "<sideToolbar dpSize=\"80\"><LEImage id=\"tool\" x=\"0\" y=\"0\" width=\"1\""
                + " height=\"0.2\" fileSource=\"img/photo2.png\"/></sideToolbar>\n  <toc>");
        ReaderPrivateActivity activity = openWithElement(xml, frame("toggle", "<action type=\"833\"/>"));
        assertNull(ReaderBarsTest.find(window(activity), MenuBar.class));
        tapElement(activity, "toggle");
        SideToolbarBarOld sideToolbar = ReaderBarsTest.find(window(activity), SideToolbarBarOld.class);
        assertTrue(sideToolbar.isShown());
        LayoutElement<?> tool = ReaderBarsTest.find(sideToolbar, LayoutElement.class);
        assertEquals(0, ReaderTouches.at(tool, 0, 0)[0], 1);
    }

    @Test
    public void aSearchResultClosesThePanelAndOpensItsPageWithTheWordHighlighted() throws Exception
    {
        ReaderPrivateActivity activity = ReaderTouches.open(new File(ReaderActivityTest.example(this.folder)));
        ReaderBarsTest.showBars(activity);
        MenuBar menuBar = ReaderBarsTest.find(window(activity), MenuBar.class);
        float[] search = ReaderTouches.at(ReaderBarsTest.button(menuBar, AppResources.Strings.afdpreadermodel_menubar_item_search), 0.5, 0.5);
        ReaderTouches.tap(activity, search[0], search[1]);
        SearchBarOld searchBar = ReaderBarsTest.find(window(activity), SearchBarOld.class);
        ReaderBarsTest.find(searchBar, EditText.class).setText("tides");
        ListView results = ReaderBarsTest.find(searchBar, ListView.class);
        for (int i = 0; i < 20 && results.getChildCount() == 0; i++)
            ReaderActivityTest.settle();
        // the one page holding "tides" is the first of the second article
        assertEquals(1, results.getCount());
        float[] result = ReaderTouches.at(results.getChildAt(0), 0.5, 0.5);
        ReaderTouches.tap(activity, result[0], result[1]);
        for (int i = 0; i < 5; i++)
            ReaderActivityTest.settle();

        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
        assertEquals(0, activity.getReaderView().getCurrentPageIndex());
        // the search panel closed over the page
        assertFalse(searchBar.isShown());
        LEBackgroundPDF page = null;
        for (LayoutElement<?> element : activity.getReaderView().getCurrentLayoutContainer().getLayoutElements())
        {
            if (element instanceof LEBackgroundPDF)
                page = (LEBackgroundPDF) element;
        }
        assertEquals("bg3", page.getLayoutElementDescription().getID());
        // the page draws a highlight in the search highlight colour
        final int colour = page.getLayoutElementDescription().getReaderSettings().getSearchSettings().getHighlightStyle().getColor();
        final List<RectF> highlights = new ArrayList<RectF>();
        TileView tiles = ReaderBarsTest.find(page, TileView.class);
        tiles.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawRect(RectF rect, Paint paint)
            {
                if (paint.getStyle() == Paint.Style.FILL && (paint.getColor() & 0xFFFFFF) == (colour & 0xFFFFFF))
                    highlights.add(new RectF(rect));
            }
        });
        assertFalse(highlights.isEmpty());
    }

    @Test
    public void anInAppWebPageFromAnElementShowsOverTheReaderAndInItsActivity() throws Exception
    {
        ReaderPrivateActivity activity = openWithElement(example(), frame("web", "<action name=\"goToWeb\" url=\"http://example.org\"/>"));
        tapElement(activity, "web");

        WebOverlay overlay = ReaderBarsTest.find(window(activity), WebOverlay.class);
        assertTrue(overlay.isShown());
        assertEquals("http://example.org", shadowOf(ReaderBarsTest.find(overlay, WebView.class)).getLastLoadedUrl());
        ReaderBarsTest.find(overlay, ImageButton.class).performClick();
        assertFalse(overlay.isShown());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LEWebViewFullScreenActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LEWebViewFullScreenActivity> controller = Robolectric.buildActivity(LEWebViewFullScreenActivity.class, started).setup();
        WebView page = ReaderBarsTest.find(window(controller.get()), WebView.class);
        assertEquals("http://example.org", shadowOf(page).getLastLoadedUrl());
        // the web view loads the page under the name it gives it; the progress bar leaves when it has finished
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "http://example.org/", null);
        client.onPageFinished(page, "http://example.org/");
        assertNull(ReaderBarsTest.find(window(controller.get()), ProgressBar.class));
        controller.pause().stop().destroy();
    }

    @Test
    public void aMailWithNoSubjectOrBodyIsWrittenEmpty() throws Exception
    {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        ReaderPrivateActivity activity = openWithElement(example(), frame("mail", "<action type=\"817\"><to value=\"a@b.c\"/></action>"));
        tapElement(activity, "mail");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
