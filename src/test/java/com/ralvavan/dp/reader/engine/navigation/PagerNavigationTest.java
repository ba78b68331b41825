package com.ralvavan.dp.reader.engine.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerEventWell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerNavigationTest {

    private Pager pager;

    /**
     * Each report of the pager: {screen, 1 when a gesture caused it}.
     */
    private final List<int[]> reports = new ArrayList<int[]>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        this.pager = new Pager(activity, AVEDocument.NavigationModeType.SWIPE);
        // three articles: one page, three pages, one page
        final int[] pageCounts = {1, 3, 1};
        this.pager.setContentIndexController(new ContentIndexController() {
            @Override
            public void isAtIndex(Pager pager, int index, GestureHandler gestureHandler) {
                PagerNavigationTest.this.reports.add(new int[] {index, gestureHandler != null ? 1 : 0});
            }
        });
        this.pager.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pageCounts.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                List<Page> pages = new ArrayList<Page>();
                for (int i = 0; i < pageCounts[position]; i++) {
                    Page page = new Page(position + "-" + i);
                    page.setSize(new Constants.Size(400, 600));
                    page.setReaderSettings(new ReaderSettings());
                    pages.add(page);
                }
                return new LayoutPagerPage(parent.getContext(), pages, (Pager) parent, null, null);
            }
        }, false);
        this.layout();
        this.pager.resume();
    }

    private void layout() {
        this.pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        this.pager.layout(0, 0, 400, 600);
    }

    private void drag(float distance) {
        PagerEventWell well = this.pager.getPagerLayoutEventWell();
        GestureHandler.Direction direction = distance > 0 ? GestureHandler.Direction.Left : GestureHandler.Direction.Right;
        assertTrue(well.beginGesture(GestureHandler.GestureType.ScrollHorizontal, direction, new Constants.Point(200, 300)));
        well.scrollHorizontal(null, distance);
        well.endGesture(GestureHandler.GestureType.ScrollHorizontal, direction);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aShortDragStaysTheEdgeHoldsAndAFlingTurns() {
        this.drag(30);
        assertEquals(0, this.pager.getCurrentPage());
        assertEquals(0, this.pager.getScrollX());

        // before the first article there is nothing to move to
        PagerEventWell well = this.pager.getPagerLayoutEventWell();
        assertFalse(well.beginGesture(GestureHandler.GestureType.ScrollHorizontal, GestureHandler.Direction.Right,
                new Constants.Point(200, 300)));

        assertTrue(well.beginGesture(GestureHandler.GestureType.ScrollHorizontal, GestureHandler.Direction.Left,
                new Constants.Point(200, 300)));
        well.scrollHorizontal(null, 10);
        assertTrue(well.fling(-2000, 0));
        well.endGesture(GestureHandler.GestureType.ScrollHorizontal, GestureHandler.Direction.Left);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, this.pager.getCurrentPage());
        int[] last = this.reports.get(this.reports.size() - 1);
        assertEquals(1, last[0]);
        assertEquals(1, last[1]);
    }

    @Test
    public void goesToAPageOfAnArticleAndToThePreviousPage() {
        this.pager.goToPage(1, 2);
        assertEquals(1, this.pager.getCurrentPage());
        Pager pages = this.pager.getCurrentLayoutPager().getPager();
        assertEquals(2, pages.getCurrentPage());
        assertNotNull(this.pager.getCurrentLayoutPager().getLayoutContainer());
        assertEquals("1-2", this.pager.getCurrentLayoutPager().getLayoutContainer().getPageModel().getPageIndex());

        // a page turn inside the shown article is reported to the article pager's controller
        this.reports.clear();
        this.pager.goToPageIndex(1, false);
        assertEquals(1, pages.getCurrentPage());
        assertEquals(1, this.reports.size());
        assertEquals(1, this.reports.get(0)[0]);

        this.pager.goToArticle(2, false);
        assertEquals(2, this.pager.getCurrentPage());
        assertNull(this.pager.getCurrentLayoutPager().getPager());
        // the first article is no longer a neighbour: it is unloaded
        assertEquals(LayoutPager.ComponentStateType.UNLOADED, this.pager.getLayoutPager(0).getComponentStateType());
    }
}
