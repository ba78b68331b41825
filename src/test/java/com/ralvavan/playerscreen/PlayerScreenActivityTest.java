package com.ralvavan.playerscreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.screenview.AFPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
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
            Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            page.eraseColor(i == 1 ? Color.RED : Color.BLUE);
            FileOutputStream out = new FileOutputStream(new File(folder, "p" + i + ".png"));
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        FileOutputStream info = new FileOutputStream(new File(folder, "comicInfo.xml"));
        info.write(("<comic>" + devices + "<pages><page id=\"one\" file=\"p1.png\"/><page id=\"two\" file=\"p2.png\"/></pages></comic>").getBytes("UTF-8"));
        info.close();
        return folder;
    }

    /** The intent ReaderFactory makes for a comic folder (ReaderFactory does not compile yet). */
    private static Intent readerIntent(Class<? extends Activity> playerClass, File folder)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), playerClass);
        intent.putExtra("AvePath", folder.getAbsolutePath());
        intent.putExtra("UserID", "reader@vendor.example");
        return intent;
    }

    private static void tap(View view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static AFPlayerView showPlayer(Class<? extends Activity> playerClass, Intent intent)
    {
        assertEquals(playerClass.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(playerClass, intent).setup().get();
        AFPlayerView player = (AFPlayerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        player.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        player.layout(0, 0, 400, 600);
        return player;
    }

    @Test
    public void screenPlayerShowsTheComicAndSideTapsTurnPages() throws Exception
    {
        AFPlayerView player = showPlayer(PlayerScreenActivity.class, readerIntent(PlayerScreenActivity.class, comic("screen", "<devices><device type=\"Screen\"/></devices>")));
        assertEquals("one", player.getComicNavigationController().currentPage.id);

        tap(player, 380, 300);
        assertEquals("two", player.getComicNavigationController().currentPage.id);
        // no page after the last one
        tap(player, 380, 300);
        assertEquals("two", player.getComicNavigationController().currentPage.id);
        tap(player, 20, 300);
        assertEquals("one", player.getComicNavigationController().currentPage.id);
        // a tap in the centre turns no page
        tap(player, 200, 300);
        assertEquals("one", player.getComicNavigationController().currentPage.id);
    }

    @Test
    public void animePlayerShowsTheComicAndSideTapsTurnPages() throws Exception
    {
        AFPlayerView player = showPlayer(MainPlayerGL.class, readerIntent(MainPlayerGL.class, comic("anime", "<devices><device type=\"Tablet\"/></devices>")));
        tap(player, 380, 300);
        assertEquals("two", player.getComicNavigationController().currentPage.id);
    }
}
