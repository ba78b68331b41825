package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Work in two steps: {@link #doInBackground()} off the main thread, then {@link #postExecute(Object)}
 * on the main thread; a cancelled task gets {@link #onCancelled()} there instead of postExecute.
 * {@link #run()} does both steps at once in the calling thread.
 *
 * @param <Params> the data handed at construction, kept in {@link #_data}
 * @param <Result> what doInBackground gives to postExecute
 */
public abstract class Task<Params, Result> implements Runnable
{
    private static Handler sMainHandler;
    private static IExecutor sDefaultExecutor;

    protected Params _data;

    /**
     * Volatile because these are written on one thread and read on the executor's thread.
     */
    private volatile boolean _cancelled;
    private volatile IExecutor _executor;
    private final BackgroundRunnable _backgroundRunnable = new BackgroundRunnable();

    public Task(Params data)
    {
        this._data = data;
    }

    /**
     * The work done off the main thread.
     */
    public abstract Result doInBackground();

    /**
     * Called on the main thread with the result of {@link #doInBackground()}, unless the task was
     * cancelled.
     */
    public void postExecute(Result result)
    {
    }

    /**
     * Called on the main thread, instead of postExecute, once a cancelled task has ended or was
     * dropped before it started.
     */
    public void onCancelled()
    {
    }

    public boolean isCancelled()
    {
        return this._cancelled;
    }

    /**
     * Cancels the task: a task still waiting on its executor is dropped, a running one goes on
     * (doInBackground may check {@link #isCancelled()}) but its result is not posted.
     */
    public void cancel()
    {
        this._cancelled = true;
        IExecutor executor = this._executor;
        // Only a task this call took off the queue is dropped; a running one ends through finish,
        // which sees the flag. Either way onCancelled comes once.
        if (executor != null && executor.remove(this))
        {
            this._backgroundRunnable.dropped();
        }
    }

    /**
     * Cancels this task and every task still waiting on the same executor.
     */
    public void cancelAll()
    {
        // The queue is emptied first, so the executor cannot move on to a waiting task meanwhile.
        IExecutor executor = this._executor;
        if (executor != null)
        {
            executor.clear();
        }
        this.cancel();
    }

    /**
     * Runs both steps now, in the calling thread.
     */
    @Override
    public void run()
    {
        // No cancel check here: doInBackground always runs, and finish picks the callback in the
        // calling thread.
        Result result = this.doInBackground();
        this.finish(result);
    }

    /**
     * Runs the task on the shared default executor.
     */
    public void execute()
    {
        this.executeOnExecutor(getDefaultExecutor());
    }

    public void executeOnExecutor(IExecutor executor)
    {
        executor.post(this);
    }

    /**
     * Runs the task on a plain executor: a cancelled task that has not started skips
     * doInBackground and gets onCancelled.
     */
    public void executeOnExecutor(Executor executor)
    {
        // The executor is not recorded here, so cancel cannot take the task off it;
        // BackgroundRunnable skips doInBackground if the task is cancelled by then.
        executor.execute(this._backgroundRunnable);
    }

    /**
     * Called on the executor's thread as soon as doInBackground has returned.
     */
    void onBackgroundDone(Result result)
    {
    }

    void setExecutor(IExecutor executor)
    {
        this._executor = executor;
    }

    BackgroundRunnable getBackgroundRunnable()
    {
        return this._backgroundRunnable;
    }

    private void finish(Result result)
    {
        // The flag is read at delivery on the main thread, so a cancel after doInBackground still
        // yields onCancelled.
        if (this._cancelled)
        {
            this.onCancelled();
        }
        else
        {
            this.postExecute(result);
        }
    }

    /**
     * Made on first use; synchronized so that racing first calls share one Handler.
     */
    private static synchronized Handler getMainHandler()
    {
        if (sMainHandler == null)
        {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * All execute() calls share this one executor, so those tasks run one at a time.
     */
    private static synchronized IExecutor getDefaultExecutor()
    {
        if (sDefaultExecutor == null)
        {
            sDefaultExecutor = new SingleThreadExecutor();
        }
        return sDefaultExecutor;
    }

    /**
     * What an executor runs: the background step, then the final step posted to the main thread.
     */
    final class BackgroundRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // A cancelled task skips doInBackground and hands on null.
            Result result = null;
            try
            {
                if (!Task.this._cancelled)
                {
                    result = Task.this.doInBackground();
                }
            }
            finally
            {
                // This runs in finally so TaskWait callers are released even if doInBackground
                // throws; the exception then propagates and nothing is posted.
                Task.this.onBackgroundDone(result);
            }
            final Result finalResult = result;
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Task.this.finish(finalResult);
                }
            });
        }

        /**
         * The task was taken off its executor before it started.
         */
        void dropped()
        {
            // Marked cancelled and released with a null result, so waiters wake and the main
            // thread gets only onCancelled.
            Task.this._cancelled = true;
            Task.this.onBackgroundDone(null);
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Task.this.onCancelled();
                }
            });
        }
    }
}
