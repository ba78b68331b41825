package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The reader's menu items, tapped on the menu bar of ReaderPrivateActivity, and a document that fails to parse.
 * The bars are opened by a tap on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A copy of the example document whose menu bar holds these item types.
     */
    private File document(int... types) throws Exception
    {
        StringBuilder items = new StringBuilder();
        for (int type : types)
            items.append("<item type=\"").append(type).append("\"/>");
        String xml = FileUtils.readFileToString(new File("example/documentInfo.xml"), StandardCharsets.UTF_8)
                .replaceAll("(?s)(<menuBar[^>]*>).*?(</menuBar>)", "$1" + items + "$2");
        return ReaderTouches.document(this.folder, xml);
    }

    /**
     * The reader on the folder, its bars shown.
     */
    private static ReaderPrivateActivity openWithBars(File document)
    {
        ReaderPrivateActivity activity = ReaderTouches.open(document);
        ReaderBarsTest.showBars(activity);
        return activity;
    }

    private static MenuBar menuBar(ReaderPrivateActivity activity)
    {
        return ReaderBarsTest.find(activity.getWindow().getDecorView(), MenuBar.class);
    }

    /**
     * The menu bar's button with this title, tapped at its centre.
     */
    private static void tapItem(ReaderPrivateActivity activity, int titleId)
    {
        float[] point = ReaderTouches.at(ReaderBarsTest.button(menuBar(activity), titleId), 0.5, 0.5);
        ReaderTouches.tap(activity, point[0], point[1]);
    }

    private static View popup()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * A finger down and up on the view at these fractions of it, in the view's own window (a popup's).
     */
    private static void touch(View view, double fx, double fy)
    {
        float[] point = ReaderTouches.at(view, fx, fy);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
        {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        ReaderActivityTest.settle();
    }

    @Test
    public void aDocumentInfoThatFailsToParseShowsTheParseError() throws Exception
    {
        File document = ReaderTouches.document(this.folder, "<?xml version=\"1.0\"?><document issueId=\"broken\"><menuBar><item type=\"1\"/>");
        final Intent[] started = new Intent[1];
        final CountDownLatch done = new CountDownLatch(1);
        new ReaderFactory(RuntimeEnvironment.getApplication(), document.getPath()).start(new IReaderFactory.EventsListener<Intent>()
        {
            @Override
            public void onDocTypeDetermined(Intent intent)
            {
                started[0] = intent;
                done.countDown();
            }

            @Override
            public void onDocTypeDeterminationException(Exception e)
            {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // the public reader refuses every document (its integrity check): the factory's intent opens in the private one
        started[0].setClass(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
        ReaderPrivateActivity activity = Robolectric.buildActivity(ReaderPrivateActivity.class, started[0]).setup().get();
        ReaderActivityTest.settle();

        assertNull(activity.getReaderView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(AppResources.Strings.afdpreader_fatal_error_cant_parse_document), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReaderActivityTest.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsPanelSetsWhatTheNextReaderReads() throws Exception
    {
        File document = document(1, 2, 9);
        ReaderPrivateActivity activity = openWithBars(document);
        ReaderSettings before = new ReaderSettings(activity.getReaderView().getAVEDocument().getReaderSettings());
        tapItem(activity, AppResources.Strings.afdpreadermodel_menubar_item_settings);
        View panel = popup();
        touch(panel.findViewById(AppResources.Ids.afdpreaderFitButton), 0.5, 0.5);
        touch(panel.findViewById(AppResources.Ids.afdpreaderSnapOnOff), 0.5, 0.5);
        touch(panel.findViewById(AppResources.Ids.afdpreaderShowReadMenuOnOff), 0.5, 0.5);
        // the seek bar goes from 1x to 5x
        touch(panel.findViewById(AppResources.Ids.afdpreaderZoomMaxSeek), 0.75, 0.5);
        assertTrue(panel.findViewById(AppResources.Ids.afdpreaderFitButton).isSelected());
        assertFalse(panel.findViewById(AppResources.Ids.afdpreaderContentModeDefaultButton).isSelected());
        activity.finish();

        ReaderSettings next = ReaderTouches.open(document).getReaderView().getAVEDocument().getReaderSettings();
        assertEquals(Constants.PageDisplay.PageDisplayFit, next.getPageDisplay());
        assertEquals(!before.isSnapActivated(), next.isSnapActivated());
        assertEquals(!before.isRMDetectorActivated(), next.isRMDetectorActivated());
        assertEquals(4, next.getZoomMax(), 0.3);
    }

    @Test
    public void helpShowsTheNamedHelpPage() throws Exception
    {
        ReaderPrivateActivity activity = openWithBars(document(1, 3));
        tapItem(activity, AppResources.Strings.afdpreadermodel_menubar_item_help);
        WebView page = ReaderBarsTest.find(popup(), WebView.class);
        String asset = activity.getString(AppResources.Strings.afdpreader_help_popup_html_asset);
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open(asset))
        {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("<html>"));
        }
    }

    @Test
    public void galleryAndClipOpenTheGalleryAndTheClippingTool() throws Exception
    {
        ReaderPrivateActivity activity = openWithBars(document(1, 19, 24));
        tapItem(activity, AppResources.Strings.afdpreadermodel_menubar_item_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertNotNull(gallery.getSerializableExtra("ExtraGallery"));

        tapItem(activity, AppResources.Strings.afdpreadermodel_menubar_item_screenshot);
        Intent clipping = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClippingToolActivity.class.getName(), clipping.getComponent().getClassName());
        assertTrue(new File(clipping.getStringExtra(ClippingToolActivity.EXTRA_CLIPPING_PATH)).isFile());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void everyItemOfAFullMenuBarShowsAndTakesATap() throws Exception
    {
        ReaderPrivateActivity activity = openWithBars(document(1, 2, 3, 7, 9, 11, 16, 19, 20, 24, -1337, 14));
        MenuBar menuBar = menuBar(activity);
        assertEquals(12, menuBar.getChildCount());
        for (int i = 0; i < menuBar.getChildCount(); i++)
        {
            View item = menuBar.getChildAt(i);
            assertTrue("item " + i + " is " + item.getWidth() + " wide", item.getWidth() > 0 && item.getRight() <= menuBar.getWidth());
        }
        // the last item, the overview (its title is the document's, none here), opens the overview grid
        float[] overview = ReaderTouches.at(menuBar.getChildAt(11), 0.5, 0.5);
        ReaderTouches.tap(activity, overview[0], overview[1]);
        assertEquals(MatriceViewActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
