/*
 * Runs each posted Task's background runnable on one daemon worker thread, one at a time in
 * posting order, through an unbounded queue. post records this executor on the task so Task.cancel
 * can call remove later; remove and clear find queued work because each task always hands out the
 * same BackgroundRunnable.
 */
package com.ralvavan.utils.os;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs its tasks one after the other, in the order they were posted, on one thread of its own.
 */
public class SingleThreadExecutor implements IExecutor
{
    /**
     * Shared by all instances, so each name differs, the first being "SingleThreadExecutor-1";
     * TaskWait matches thread names against it.
     */
    private static final AtomicInteger sCount = new AtomicInteger();

    private final String _name;
    private final ThreadPoolExecutor _executor;

    public SingleThreadExecutor()
    {
        this._name = "SingleThreadExecutor-" + sCount.incrementAndGet();
        this._executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory()
                {
                    @Override
                    public Thread newThread(Runnable r)
                    {
                        Thread thread = new Thread(r, SingleThreadExecutor.this._name);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    @Override
    public void post(Task<?, ?> task)
    {
        // Set before queuing so a cancel right after posting already reaches this executor.
        task.setExecutor(this);
        this._executor.execute(task.getBackgroundRunnable());
    }

    @Override
    public boolean remove(Task<?, ?> task)
    {
        return this._executor.remove(task.getBackgroundRunnable());
    }

    @Override
    public void clear()
    {
        List<Runnable> pending = new ArrayList<Runnable>();
        // Drains only waiting runnables; a running one continues, and each drained task gets
        // onCancelled.
        this._executor.getQueue().drainTo(pending);
        for (Runnable runnable : pending)
        {
            if (runnable instanceof Task.BackgroundRunnable)
            {
                ((Task.BackgroundRunnable) runnable).dropped();
            }
        }
    }

    @Override
    public String getExecutorName()
    {
        return this._name;
    }
}
