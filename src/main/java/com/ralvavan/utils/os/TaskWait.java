package com.ralvavan.utils.os;

import java.util.concurrent.CountDownLatch;

/**
 * A {@link Task} whose caller can wait for the background result.
 */
public abstract class TaskWait<Params, Result> extends Task<Params, Result>
{
    private volatile CountDownLatch _done;
    private volatile Result _result;

    public TaskWait(Params data)
    {
        super(data);
    }

    /**
     * Runs doInBackground on the executor and blocks until it returns; on the executor's own thread
     * it runs inline. postExecute still follows on the main thread.
     *
     * @return the background result, or null if the task was dropped or the wait interrupted
     */
    public Result executeOnExecutorWait(IExecutor executor)
    {
        if (Thread.currentThread().getName().equals(executor.getExecutorName()))
        {
            this.getBackgroundRunnable().run();
            return this._result;
        }
        this._done = new CountDownLatch(1);
        this.executeOnExecutor(executor);
        try
        {
            this._done.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return null;
        }
        return this._result;
    }

    @Override
    void onBackgroundDone(Result result)
    {
        this._result = result;
        CountDownLatch done = this._done;
        if (done != null)
        {
            done.countDown();
        }
    }
}
