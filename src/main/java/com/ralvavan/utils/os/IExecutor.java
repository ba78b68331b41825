package com.ralvavan.utils.os;

/**
 * Runs {@link Task}s off the main thread.
 */
public interface IExecutor
{
    /**
     * Queues the task: its doInBackground runs on this executor, then its postExecute (or
     * onCancelled) on the main thread.
     */
    void post(Task<?, ?> task);

    /**
     * Drops a task that has not started yet.
     *
     * @return true when the task was still waiting and is now dropped
     */
    boolean remove(Task<?, ?> task);

    /**
     * Drops every task that has not started yet.
     */
    void clear();

    /**
     * @return the name of the thread(s) running the tasks
     */
    String getExecutorName();
}
