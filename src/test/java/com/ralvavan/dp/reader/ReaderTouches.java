package com.ralvavan.dp.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Opens the reader on a document folder and touches its window as a finger does: each event goes to the
 * window's decor view at window coordinates, the clock moving between events as it would under a finger.
 */
public final class ReaderTouches
{
    private ReaderTouches()
    {
    }

    /**
     * A copy of the example folder (its pictures, PDF and search index) whose documentInfo.xml is the given one.
     */
    public static File document(TemporaryFolder folder, String documentInfo) throws IOException
    {
        File copy = new File(ReaderActivityTest.example(folder));
        FileUtils.writeStringToFile(new File(copy, "documentInfo.xml"), documentInfo, StandardCharsets.UTF_8);
        return copy;
    }

    /**
     * ReaderPrivateActivity started on the folder and settled.
     */
    public static ReaderPrivateActivity open(File document)
    {
        return ReaderActivityTest.open(ReaderPrivateActivity.class, document.getPath(), null);
    }

    /**
     * The point at these fractions of the view, in window coordinates.
     */
    public static float[] at(View view, double fx, double fy)
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new float[] { (float) (location[0] + fx * view.getWidth()), (float) (location[1] + fy * view.getHeight()) };
    }

    /**
     * The clock moves by this time only: while the finger is down, the frames asked for meanwhile (pages
     * drawn as their renderings land) wait for the clock instead of pushing it on, as they would otherwise
     * under Robolectric, making a long press of a swipe.
     */
    private static void pass(long millis)
    {
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowChoreographer.setPaused(paused);
    }

    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(Activity activity, long downTime, int action, float x, float y)
    {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A short press and release, then the time in which a second tap would have made it a double tap.
     */
    public static void tap(Activity activity, float x, float y)
    {
        press(activity, x, y, 60);
        ReaderActivityTest.settle();
    }

    /**
     * A tap on another window of the reader (a dialog, a popup), given by its root view, at that window's coordinates.
     */
    public static void tap(View window, float x, float y)
    {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
        {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            pass(60);
        }
        ReaderActivityTest.settle();
    }

    public static void doubleTap(Activity activity, float x, float y)
    {
        press(activity, x, y, 60);
        pass(100);
        press(activity, x, y, 60);
        ReaderActivityTest.settle();
    }

    /**
     * A finger held down past the long press delay, then lifted.
     */
    public static void longPress(Activity activity, float x, float y)
    {
        press(activity, x, y, 900);
        ReaderActivityTest.settle();
    }

    private static void press(Activity activity, float x, float y, long millis)
    {
        long down = SystemClock.uptimeMillis();
        send(activity, down, MotionEvent.ACTION_DOWN, x, y);
        pass(millis);
        send(activity, down, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The finger moves from one point to the other in this time, a move every 16 ms. A slow drag then rests
     * before lifting, so that it ends with no fling; a quick one (a swipe) lifts while moving.
     */
    public static void drag(Activity activity, float fromX, float fromY, float toX, float toY, long millis)
    {
        long down = SystemClock.uptimeMillis();
        send(activity, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        int steps = (int) Math.max(2, millis / 16);
        for (int i = 1; i <= steps; i++)
        {
            pass(16);
            send(activity, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
        // While a slow drag rests, the app's own threads (a physics world's timer) follow it in real time too.
        boolean slow = millis >= 400;
        for (int i = 0; slow && i < 10; i++)
        {
            pass(16);
            send(activity, down, MotionEvent.ACTION_MOVE, toX, toY);
            sleep(40);
        }
        send(activity, down, MotionEvent.ACTION_UP, toX, toY);
        ReaderActivityTest.settle();
    }

    /**
     * Two fingers about the centre point move from one distance apart to the other, side by side.
     */
    public static void pinch(Activity activity, float centerX, float centerY, float fromSpan, float toSpan)
    {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        int steps = 12;
        for (int i = -1; i <= steps + 1; i++)
        {
            float span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(steps, i)) / steps;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++)
            {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = centerX + (p == 0 ? -span : span) / 2;
                coords[p].y = centerY;
                coords[p].pressure = 1;
                coords[p].size = 1;
            }
            int action;
            int count = 2;
            if (i == -1)
            {
                action = MotionEvent.ACTION_DOWN;
                count = 1;
            }
            else if (i == 0)
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            else if (i == steps + 1)
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            else
                action = MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            pass(16);
        }
        MotionEvent.PointerCoords last = new MotionEvent.PointerCoords();
        last.x = centerX - toSpan / 2;
        last.y = centerY;
        send(activity, down, MotionEvent.ACTION_UP, last.x, last.y);
        ReaderActivityTest.settle();
    }
}
