/*
 * Tests that ReaderFactory picks a player activity from a comic folder's comicInfo.xml, and that
 * taps turn pages. A helper writes a two-page comic into a temporary folder; another helper turns
 * that folder into the factory's intent. A third builds the player activity at a fixed 400 by 600
 * size, so tap positions fall into known zones. The tests check the page id held by the navigation
 * controller after each tap, including at the last page and when a page image is gone.
 */
package com.ralvavan.playerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.screenview.AFPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Native graphics mode makes Bitmap.createBitmap and compress produce real PNG files for the
 * reader to open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenActivityTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A comic folder with two pages and the given devices element. */
    private File comic(String name, String devices) throws Exception
    {
        File folder = temp.newFolder(name);
        for (int i = 1; i <= 2; i++)
        {
            // Each page is a 60 by 80 image, red for page one and blue for page two.
            Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            page.eraseColor(i == 1 ? Color.RED : Color.BLUE);
            FileOutputStream out = new FileOutputStream(new File(folder, "p" + i + ".png"));
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        FileOutputStream info = new FileOutputStream(new File(folder, "comicInfo.xml"));
        // The devices element is the only part that varies, and it decides which player opens; the
        // pages "one" and "two" point at p1.png and p2.png.
        info.write(("<comic>" + devices + "<pages><page id=\"one\" file=\"p1.png\"/><page id=\"two\" file=\"p2.png\"/></pages></comic>").getBytes("UTF-8"));
        info.close();
        return folder;
    }

    private static Intent readerIntent(File folder) throws Exception
    {
        // The factory answers through a callback, so a latch turns that into a blocking call; on
        // failure the latch is released with no result, and the method returns null.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Intent> result = new AtomicReference<Intent>();
        new ReaderFactory(RuntimeEnvironment.getApplication(), folder.getAbsolutePath()).start(new IReaderFactory.EventsListener<Intent>()
        {
            @Override
            public void onDocTypeDetermined(Intent intent)
            {
                result.set(intent);
                done.countDown();
            }

            @Override
            public void onDocTypeDeterminationException(Exception e)
            {
                done.countDown();
            }
        });
        // Fails the test if neither callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    private static void tap(View view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs any handler that the tap posted before the test reads the
        // page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static AFPlayerView showPlayer(Class<? extends Activity> playerClass, Intent intent)
    {
        // Checks which player the factory chose before building that activity from the intent.
        assertEquals(playerClass.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(playerClass, intent).setup().get();
        // The player view is the first child of the activity's content frame.
        AFPlayerView player = (AFPlayerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A fixed 400 by 600 layout gives the tap coordinates a known meaning: x 380 is near the
        // right edge, x 20 near the left, x 200 the centre.
        player.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        player.layout(0, 0, 400, 600);
        return player;
    }

    @Test
    public void readerFactoryStartsEachPlayerAndSideTapsTurnPages() throws Exception
    {
        AFPlayerView player = showPlayer(PlayerScreenActivity.class, readerIntent(comic("screen", "<devices><device type=\"Screen\"/></devices>")));
        assertEquals("one", player.getComicNavigationController().currentPage.id);

        // A right-side tap moves from page one to page two.
        tap(player, 380, 300);
        assertEquals("two", player.getComicNavigationController().currentPage.id);
        // no page after the last one
        tap(player, 380, 300);
        // A second right tap on the last page leaves it there.
        assertEquals("two", player.getComicNavigationController().currentPage.id);
        tap(player, 20, 300);
        assertEquals("one", player.getComicNavigationController().currentPage.id);
        // a tap in the centre turns no page
        tap(player, 200, 300);
        assertEquals("one", player.getComicNavigationController().currentPage.id);

        // a comic for other devices opens the anime player
        AFPlayerView animePlayer = showPlayer(MainPlayerGL.class, readerIntent(comic("anime", "<devices><device type=\"Tablet\"/></devices>")));
        tap(animePlayer, 380, 300);
        assertEquals("two", animePlayer.getComicNavigationController().currentPage.id);
    }

    @Test
    public void aPageWithNoImageSaysSoAndTouchesStillTurnPages() throws Exception
    {
        File folder = comic("missing", "<devices><device type=\"Screen\"/></devices>");
        // Removing p2.png leaves page two in comicInfo.xml with no image behind it.
        assertTrue(new File(folder, "p2.png").delete());
        Activity activity = Robolectric.buildActivity(PlayerScreenActivity.class, readerIntent(folder)).setup().get();
        AFPlayerView player = (AFPlayerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The player's first child is the message view shown when a page cannot be read.
        TextView message = (TextView) player.getChildAt(0);

        // ReaderTouches.at gives the point at 95% of the player's width and half its height, near
        // the right edge.
        float[] right = ReaderTouches.at(player, 0.95, 0.5);
        ReaderTouches.tap(activity, right[0], right[1]);
        assertEquals("two", player.getComicNavigationController().currentPage.id);
        // On the page without an image, the message becomes visible with the cant_read_file text,
        // and the page still counts as current.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(com.ralvavan.dp.reader.R.string.afdpreaderengine_cant_read_file), message.getText().toString());

        float[] left = ReaderTouches.at(player, 0.05, 0.5);
        ReaderTouches.tap(activity, left[0], left[1]);
        assertEquals("one", player.getComicNavigationController().currentPage.id);
    }
}
