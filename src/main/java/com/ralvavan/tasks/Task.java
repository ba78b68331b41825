package com.ralvavan.tasks;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task that may be chained to others (see {@link #then(Task)}): doInBackground runs off the main
 * thread, progress and the end are reported on the main thread, and once a task has succeeded the
 * next one of its chain starts. Cancelling a task cancels the tasks that follow it, so cancelling
 * the {@link #head()} stops the whole chain.
 *
 * @param <Params> the parameters given to execute
 * @param <Progress> the progress values published
 * @param <Result> the result of doInBackground
 */
public abstract class Task<Params, Progress, Result>
{
    /**
     * Told on the main thread when a task of a chain ends.
     */
    public interface TaskListener
    {
        /** The last task of the chain succeeded. */
        void onChainSucceeded(Task<?, ?, ?> task);

        /** A task failed (doInBackground threw) or was cancelled; the chain stops there. */
        void onChainFailed(Task<?, ?, ?> task, Throwable error, boolean cancelled);

        /** A task of the chain published progress. */
        void onChainProgress(Task<?, ?, ?> task, Object[] values);
    }

    /**
     * Cached pool: each running doInBackground gets its own thread, and idle threads are reused,
     * so chains never wait for one another.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static Handler sMainHandler;

    private long _id;
    private Task<?, ?, ?> _previous;
    private Task<?, ?, ?> _next;
    private TaskListener _listener;
    /**
     * Volatile because cancel writes it from any thread, while the pool thread and the main thread
     * read it.
     */
    private volatile boolean _cancelled;
    private Future<?> _future;
    /**
     * Cancel cancels the future only once this is set. A task that has not started still runs its
     * runnable, skips doInBackground and posts finish, so the listener always hears of the cancel.
     */
    private volatile boolean _started;

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values)
    {
    }

    protected void onPostExecute(Result result)
    {
    }

    protected void onCancelled()
    {
    }

    /**
     * Makes next run after this task succeeds.
     *
     * @return next, to chain further
     */
    public <T extends Task<?, ?, ?>> T then(T next)
    {
        // A task has one next at most; a later call replaces it.
        this._next = next;
        ((Task<?, ?, ?>) next)._previous = this;
        return next;
    }

    /**
     * @return the first task of this task's chain
     */
    public Task<?, ?, ?> head()
    {
        Task<?, ?, ?> head = this;
        while (head._previous != null)
        {
            head = head._previous;
        }
        return head;
    }

    public Task<?, ?, ?> getNext()
    {
        return this._next;
    }

    public long getId()
    {
        return this._id;
    }

    void setId(long id)
    {
        this._id = id;
    }

    /**
     * Sets the listener of this task and of every task chained after it.
     */
    void setListener(TaskListener listener)
    {
        // Only the tasks already linked get the listener; tasks linked by then() after this call
        // have none.
        for (Task<?, ?, ?> task = this; task != null; task = task._next)
        {
            task._listener = listener;
        }
    }

    public boolean isCancelled()
    {
        return this._cancelled;
    }

    /**
     * Cancels this task and the ones chained after it.
     *
     * @param mayInterruptIfRunning whether a running doInBackground is interrupted
     * @return false when this task was already cancelled
     */
    public synchronized boolean cancel(boolean mayInterruptIfRunning)
    {
        // A repeated cancel returns false and leaves the chain as it is.
        if (this._cancelled)
        {
            return false;
        }
        // Only this task and those after it are marked; the tasks before it keep running.
        for (Task<?, ?, ?> task = this; task != null; task = task._next)
        {
            task._cancelled = true;
        }
        if (this._future != null && this._started)
        {
            this._future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    /**
     * Publishes progress from doInBackground; onProgressUpdate gets it on the main thread.
     */
    @SuppressWarnings("unchecked")
    protected void publishProgress(final Progress... values)
    {
        getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Progress posted before a cancel but run after it is dropped.
                if (!Task.this._cancelled)
                {
                    Task.this.onProgressUpdate(values);
                    if (Task.this._listener != null)
                    {
                        Task.this._listener.onChainProgress(Task.this, values);
                    }
                }
            }
        });
    }

    /**
     * Starts this task off the main thread.
     */
    @SuppressWarnings("unchecked")
    public synchronized Task<Params, Progress, Result> execute(Params... givenParams)
    {
        // A chained task is started by execute() with no arguments. An Object[] would fail the
        // cast to a subclass's doInBackground(String...), so an array of the declared type is
        // made.
        final Params[] params = givenParams.length == 0 ? this.emptyParams() : givenParams;
        this._future = sExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                Task.this._started = true;
                Result result = null;
                Throwable error = null;
                try
                {
                    if (!Task.this._cancelled)
                    {
                        // Skipped when cancelled before the run. Finish is still posted, with a
                        // null result.
                        result = Task.this.doInBackground(params);
                    }
                }
                catch (Throwable t)
                {
                    // Any Throwable, Errors included, becomes the failure given to the listener.
                    error = t;
                }
                final Result finalResult = result;
                final Throwable finalError = error;
                // Finish always runs on the main thread, so the callbacks and the start of the
                // next task happen there.
                getMainHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Task.this.finish(finalResult, finalError);
                    }
                });
            }
        });
        return this;
    }

    /**
     * @return an empty array of the Params type that doInBackground declares (a chained task is
     *         started with no parameters, through a wildcard type)
     */
    @SuppressWarnings("unchecked")
    private Params[] emptyParams()
    {
        for (Class<?> type = this.getClass(); type != null; type = type.getSuperclass())
        {
            for (Method method : type.getDeclaredMethods())
            {
                // Bridge methods are skipped because their parameter is erased to Object[]. The
                // most derived declaration wins.
                if (method.getName().equals("doInBackground") && !method.isBridge()
                        && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isArray())
                {
                    return (Params[]) Array.newInstance(method.getParameterTypes()[0].getComponentType(), 0);
                }
            }
        }
        return (Params[]) new Object[0];
    }

    private void finish(Result result, Throwable error)
    {
        // A cancel wins over both the error and the result, even when doInBackground returned
        // normally.
        if (this._cancelled)
        {
            this.onCancelled();
            if (this._listener != null)
            {
                this._listener.onChainFailed(this, null, true);
            }
        }
        else if (error != null)
        {
            // On failure onPostExecute is not called and the next task does not start.
            if (this._listener != null)
            {
                this._listener.onChainFailed(this, error, false);
            }
        }
        else
        {
            this.onPostExecute(result);
            if (this._next != null)
            {
                // The next task starts without parameters. Only the last task of the chain reports
                // success.
                this._next.execute();
            }
            else if (this._listener != null)
            {
                this._listener.onChainSucceeded(this);
            }
        }
    }

    private static synchronized Handler getMainHandler()
    {
        if (sMainHandler == null)
        {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
