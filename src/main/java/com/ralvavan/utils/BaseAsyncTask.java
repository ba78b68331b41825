package com.ralvavan.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs in parallel with the others.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    /**
     * Starts the task on the shared thread pool.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> submit(Params... params)
    {
        // Plain execute() runs tasks one at a time; this pool runs them concurrently.
        return this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
