package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.browsebar.SearchBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadSeekBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReaderPrivateActivity openExample()
    {
        return ReaderActivityTest.open(ReaderPrivateActivity.class, ReaderActivityTest.example(this.folder), null);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> viewClass)
    {
        if (viewClass.isInstance(view))
            return (T) view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), viewClass);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static Button button(View root, int textId)
    {
        String text = root.getContext().getString(textId);
        for (View view : root.getTouchables())
        {
            if (view instanceof Button && text.contentEquals(((Button) view).getText()))
                return (Button) view;
        }
        return null;
    }

    /**
     * A tap low on the example's first page, where no element or reading motion is: the bars show.
     */
    static void showBars(ReaderPrivateActivity activity)
    {
        float[] page = ReaderTouches.at(activity.getReaderView().getCurrentLayoutContainer(), 0.5, 0.9);
        ReaderTouches.tap(activity, page[0], page[1]);
    }

    private static View window(Activity activity)
    {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void aTapShowsTheMenuBarWhoseButtonsOpenTheTocAndSearch()
    {
        ReaderPrivateActivity activity = openExample();
        assertNull(find(window(activity), MenuBar.class));
        showBars(activity);
        MenuBar menuBar = find(window(activity), MenuBar.class);
        assertNotNull(menuBar);

        button(menuBar, AppResources.Strings.afdpreadermodel_menubar_item_show_toc).performClick();
        ReaderActivityTest.settle();
        assertTrue(find(window(activity), TocBarOld.class).isShown());

        button(menuBar, AppResources.Strings.afdpreadermodel_menubar_item_search).performClick();
        ReaderActivityTest.settle();
        assertTrue(find(window(activity), SearchBarOld.class).isShown());
    }

    @Test
    public void theTocGoesToTheLocationOfALeaf()
    {
        ReaderPrivateActivity activity = openExample();
        TocBarOld toc = find(window(activity), TocBarOld.class);
        // "Welcome" is a leaf; "The ocean" opens on its two children, the first going to article 1
        ListView list = toc._listView;
        list.performItemClick(null, 1, 1);
        ReaderActivityTest.settle();
        list.performItemClick(null, 2, 2);
        ReaderActivityTest.settle();
        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
    }

    /**
     * The label the seek bar draws over its track.
     */
    private static String seekLabel(SeekBar seekBar)
    {
        final StringBuilder drawn = new StringBuilder();
        seekBar.draw(new Canvas(Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    /**
     * A finger put down on the seek bar at each article's position and lifted there takes the reader to
     * that article, and the bar names its first page over the document's pages, as the menu bar does. In
     * right to left mode the first article sits at the bar's right end.
     */
    @Test
    public void theSpreadBarGoesToTheArticleWhereItIsReleasedAndNamesItsPage() throws IOException
    {
        String example = FileUtils.readFileToString(new File("example", "documentInfo.xml"), StandardCharsets.UTF_8);
        String[] pages = { "1", "3", "4" };
        for (boolean rightToLeft : new boolean[] { false, true })
        {
            ReaderPrivateActivity activity = ReaderTouches.open(ReaderTouches.document(this.folder,
                    example.replace("rightToLeftMode=\"false\"", "rightToLeftMode=\"" + rightToLeft + "\"")));
            for (int article : new int[] { 2, 0, 1 })
            {
                if (find(window(activity), SpreadBar.class) == null || !find(window(activity), SpreadBar.class).isShown())
                    showBars(activity);
                SeekBar seekBar = find(find(window(activity), SpreadBar.class), SpreadSeekBar.class);
                assertEquals(2, seekBar.getMax());
                float[] end = ReaderTouches.at(seekBar, 0.02 + 0.48 * (rightToLeft ? 2 - article : article), 0.5);
                ReaderTouches.drag(activity, end[0], end[1], end[0] + 1, end[1], 100);
                assertEquals(article, activity.getReaderView().getCurrentArticleIndex());
                assertEquals(pages[article] + " / 4", seekLabel(seekBar));
                ArrayList<View> labels = new ArrayList<View>();
                find(window(activity), MenuBar.class).findViewsWithText(labels, pages[article], View.FIND_VIEWS_WITH_TEXT);
                assertEquals(pages[article], ((TextView) labels.get(0)).getText().toString());
            }
        }
    }

    @Test
    public void theOverviewGridOpensAndItsChoiceIsShown()
    {
        ReaderPrivateActivity activity = openExample();
        showBars(activity);
        // the menu's last item is the overview
        MenuBar menuBar = find(window(activity), MenuBar.class);
        float[] overview = ReaderTouches.at(menuBar.getChildAt(menuBar.getChildCount() - 1), 0.5, 0.5);
        ReaderTouches.tap(activity, overview[0], overview[1]);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MatriceViewActivity.class.getName(), started.getComponent().getClassName());
        MatriceViewActivity grid = Robolectric.buildActivity(MatriceViewActivity.class, started).setup().get();
        GridView pages = find(window(grid), GridView.class);
        assertEquals(4, pages.getAdapter().getCount());
        // the fourth page of the grid is the page of the third article
        pages.performItemClick(null, 3, 3);
        shadowOf(activity).receiveResult(started, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        ReaderActivityTest.settle();
        assertEquals(2, activity.getReaderView().getCurrentArticleIndex());
    }
}
