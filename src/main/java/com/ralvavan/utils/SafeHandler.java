package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Gives handlers bound to the main thread whatever thread creates them, and runs work on the main
 * thread while the caller waits.
 */
public final class SafeHandler
{
    private static SafeHandler sInstance;

    private SafeHandler()
    {
    }

    public static synchronized SafeHandler getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SafeHandler();
        }
        return sInstance;
    }

    /**
     * @return a new handler on the main looper
     */
    public Handler createHandler()
    {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the runnable on the main thread and returns once it has run; on the main thread it runs
     * at once.
     */
    public void postAndWait(final Runnable runnable)
    {
        // Posting from the main thread and then waiting would block the very thread that must run
        // it, so it runs in place.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        this.createHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                finally
                {
                    // This is in finally so that a throwing runnable still frees the waiting
                    // caller.
                    done.countDown();
                }
            }
        });
        try
        {
            done.await();
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the wait early, possibly before the runnable has run. The flag is
            // set again for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
