/*
 * Checks com.ralvavan.utils.os.Task on a SingleThreadExecutor: tasks run one at a time in posting
 * order off the main thread, postExecute and onCancelled arrive on the main looper, a cancelled
 * queued task gets only onCancelled, cancelAll stops the running task's postExecute and drops the
 * queue, run() does both steps in the calling thread, and executeOnExecutorWait blocks until its
 * own result. Recording logs each step and adds " main" when it ran on the main looper, so the log
 * shows both order and thread.
 */
package com.ralvavan.utils.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskTest
{
    /** Records each step, and on which thread the background step ran. */
    static class Recording extends Task<String, String>
    {
        final List<String> log;
        /**
         * Shared by all Recordings of a test, so their background steps stay blocked until the
         * test counts it down.
         */
        final CountDownLatch release;

        Recording(String name, List<String> log, CountDownLatch release)
        {
            super(name);
            this.log = log;
            this.release = release;
        }

        @Override
        public String doInBackground()
        {
            try
            {
                this.release.await(5, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            this.log.add("bg " + _data + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
            // Upper-casing the data lets the log tell the background value ("a") from the
            // delivered result ("A").
            return _data.toUpperCase();
        }

        @Override
        public void postExecute(String result)
        {
            this.log.add("post " + result + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
        }

        @Override
        public void onCancelled()
        {
            this.log.add("cancelled " + _data);
        }
    }

    @Test
    public void runsInPostingOrderOffTheMainThreadAndACancelledTaskGetsOnCancelledOnly() throws Exception
    {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch release = new CountDownLatch(1);
        SingleThreadExecutor executor = new SingleThreadExecutor();
        Recording a = new Recording("a", log, release);
        Recording b = new Recording("b", log, release);
        Recording c = new Recording("c", log, release);
        a.executeOnExecutor(executor);
        b.executeOnExecutor(executor);
        c.executeOnExecutor(executor);
        // b waits behind a: it is dropped and never runs
        b.cancel();
        assertTrue(b.isCancelled());
        release.countDown();

        // a TaskWait posted behind them returns once the queue before it has run
        String waited = new TaskWait<String, String>("w")
        {
            @Override
            public String doInBackground()
            {
                return _data + "!";
            }
        }.executeOnExecutorWait(executor);
        assertEquals("w!", waited);
        assertEquals("[bg a, bg c]", log.toString());

        ShadowLooper.idleMainLooper();
        // Idling the main looper delivers b's onCancelled and then the results A and C, each on
        // the main thread.
        assertEquals("[bg a, bg c, cancelled b, post A main, post C main]", log.toString());
    }

    @Test
    public void runDoesBothStepsInTheCallingThreadAndCancelAllDropsTheQueue() throws Exception
    {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch release = new CountDownLatch(1);
        // Opened in advance so run() does not block on it.
        release.countDown();
        // run() works in the test's own thread, which is the main looper thread, hence " main" on
        // both steps and no idling needed.
        new Recording("now", log, release).run();
        assertEquals("[bg now main, post NOW main]", log.toString());

        log.clear();
        CountDownLatch hold = new CountDownLatch(1);
        SingleThreadExecutor executor = new SingleThreadExecutor();
        Recording running = new Recording("r", log, hold);
        Recording queued = new Recording("q", log, hold);
        running.executeOnExecutor(executor);
        queued.executeOnExecutor(executor);
        // Called on the running task, yet the asserts below show it also cancels the queued one.
        running.cancelAll();
        hold.countDown();
        // Waits with null data until the queue ahead has been handled.
        new TaskWait<Object, Object>(null)
        {
            @Override
            public Object doInBackground()
            {
                return null;
            }
        }.executeOnExecutorWait(executor);
        // Lets the onCancelled calls of both tasks arrive on the main looper.
        ShadowLooper.idleMainLooper();
        // the running task ends without its postExecute, the queued one never starts
        assertFalse(log.contains("bg q"));
        assertFalse(log.contains("post R main"));
        assertTrue(log.contains("cancelled r"));
        assertTrue(log.contains("cancelled q"));
    }
}
