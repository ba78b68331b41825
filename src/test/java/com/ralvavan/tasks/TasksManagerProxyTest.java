/*
 * Checks that TasksManagerProxy runs a chain of tasks built with then() in order, keeps it
 * findable by the returned id while it runs, and forgets it once it ends or its head is cancelled.
 * Each Part blocks on a latch the test holds, so the test decides when background work goes on.
 * The idle helpers pump Robolectric's main looper so that posted steps such as onPostExecute,
 * onCancelled and the start of the next part can run. find turns the proxy's callback-based search
 * into a plain return value.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TasksManagerProxyTest
{
    /** A part of a download chain: waits for its gate, then logs. */
    static final class Part extends Task<Void, Integer, String>
    {
        final String name;
        final List<String> log;
        final CountDownLatch gate;
        /**
         * Counted down as soon as doInBackground begins, so idleUntilStarted can tell when the
         * part is really running and not just queued.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Part(String name, List<String> log, CountDownLatch gate)
        {
            this.name = name;
            this.log = log;
            this.gate = gate;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            this.started.countDown();
            try
            {
                // The wait is capped at 5 s so a gate that is never opened cannot hang the run;
                // the log entry is written either way.
                this.gate.await(5, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            this.log.add("run " + this.name);
            return this.name;
        }

        @Override
        protected void onPostExecute(String result)
        {
            this.log.add("done " + result);
        }

        @Override
        protected void onCancelled()
        {
            this.log.add("cancelled " + this.name);
        }
    }

    private static Task<?, ?, ?> find(TasksManagerProxy proxy, long id)
    {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; the slot is read right after proxy.find returns, so a task is only seen if the
        // listener is called during that call.
        final Task<?, ?, ?>[] found = new Task<?, ?, ?>[1];
        proxy.find(id, new TasksManagerProxy.SearchTaskRequestListener()
        {
            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task)
            {
                found[0] = task;
            }
        });
        return found[0];
    }

    /** Lets the main looper run the posted steps until the part has started (or 5 s pass). */
    private static void idleUntilStarted(Part part) throws InterruptedException
    {
        // Up to 500 rounds of at most 10 ms each gives a bound of about 5 s before the test goes
        // on anyway.
        for (int i = 0; i < 500 && part.started.getCount() > 0; i++)
        {
            ShadowLooper.idleMainLooper();
            part.started.await(10, TimeUnit.MILLISECONDS);
        }
    }

    private static void idleUntil(List<String> log, int size) throws InterruptedException
    {
        // Same 5 s bound; the background thread appends to the log while the loop idles the looper
        // and sleeps, and it stops once the log reaches the wanted size.
        for (int i = 0; i < 500 && log.size() < size; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void runsAChainInOrderAndForgetsItWhenItEnds() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        TasksManagerProxy proxy = TasksManagerProxy.getInstance(context);
        // Synchronized because worker threads and the main looper both append to it.
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch open = new CountDownLatch(1);
        Part first = new Part("first", log, open);
        Part second = new Part("second", log, open);
        first.then(second);
        TaskInfo info = new TaskInfo("issue", 0, null, null, null, null, null, "Downloading", "Issue", "Issue",
                "Done", "Issue", "Failed", "Issue", "Failed");

        long id = proxy.execute(first, info);
        // With the gate still closed, the chain is registered under the returned id.
        assertSame(first, find(proxy, id));
        // head() of any part of the chain gives its first task.
        assertSame(first, second.head());
        open.countDown();
        // Four entries are expected: a run and a done for each of the two parts.
        idleUntil(log, 4);

        assertEquals("[run first, done first, run second, done second]", log.toString());
        assertNull(find(proxy, id));
        // An id that was never handed out finds nothing either.
        assertNull(find(proxy, id + 100));
    }

    @Test
    public void cancellingTheHeadStopsTheWholeChain() throws Exception
    {
        TasksManagerProxy proxy = TasksManagerProxy.getInstance(RuntimeEnvironment.getApplication());
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch gate = new CountDownLatch(1);
        Part first = new Part("first", log, gate);
        Part second = new Part("second", log, gate);
        first.then(second);

        long id = proxy.execute(first, null);
        // Cancelling only after first is inside doInBackground makes this a cancel of a running
        // task.
        idleUntilStarted(first);
        // as IssueController.cancelDownload does
        find(proxy, id).head().cancel(false);
        // Opening the gate lets first finish its background step; as it was cancelled, the log
        // then shows its onCancelled and no done, and second never runs.
        gate.countDown();
        idleUntil(log, 2);
        // One more idle pass gives anything still posted a chance to run, so a stray entry for
        // second would show in the log.
        ShadowLooper.idleMainLooper();

        assertEquals("[run first, cancelled first]", log.toString());
        assertNull(find(proxy, id));
    }
}
