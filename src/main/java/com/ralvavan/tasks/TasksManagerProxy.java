package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs task chains for the application and keeps them by id until they end, showing the
 * notifications that their {@link TaskInfo} describes: one that follows the progress, then one for
 * the success or the failure.
 */
public final class TasksManagerProxy
{
    /**
     * Answer of {@link TasksManagerProxy#find(long, SearchTaskRequestListener)}.
     */
    public interface SearchTaskRequestListener
    {
        /**
         * @param task the running task with that id, or null
         */
        void onTaskRequestReturned(Task<?, ?, ?> task);
    }

    /**
     * Also used as the channel's visible name. The channel is created with low importance on the
     * first notification.
     */
    private static final String CHANNEL_ID = "tasks";
    private static TasksManagerProxy sInstance;

    private final Context _context;
    private final Map<Long, Task<?, ?, ?>> _tasks = new HashMap<Long, Task<?, ?, ?>>();
    /**
     * Ids start at 1. Each one is also the notification id and the PendingIntent request code,
     * cast to int.
     */
    private long _lastId;

    private TasksManagerProxy(Context context)
    {
        // The application context is kept so the singleton holds no activity.
        this._context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TasksManagerProxy getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new TasksManagerProxy(context);
        }
        return sInstance;
    }

    /**
     * Starts the chain whose head is given and keeps it until it ends.
     *
     * @param info what the notifications show, or null for none
     * @return the id by which {@link #find(long, SearchTaskRequestListener)} gives the chain's head
     */
    public synchronized long execute(final Task<?, ?, ?> head, final TaskInfo info)
    {
        // Incremented under the lock, so ids stay unique across threads.
        final long id = ++this._lastId;
        head.setId(id);
        // Registered before the start, so find sees the chain at once; removed when the chain
        // ends.
        this._tasks.put(id, head);
        // Set before head.execute() so no callback is missed.
        head.setListener(new Task.TaskListener()
        {
            @Override
            public void onChainSucceeded(Task<?, ?, ?> task)
            {
                // Remove cancels the progress notification, which has the same id, before the end
                // one is shown. In the other order the end notification would be cancelled.
                TasksManagerProxy.this.remove(id);
                if (info != null)
                {
                    showNotification(id, info.getSuccessTitle(), info.getSuccessTitle(), info.getSuccessMessage(),
                            info.getSuccessIntent(), info.getIcon(), -1);
                }
            }

            @Override
            public void onChainFailed(Task<?, ?, ?> task, Throwable error, boolean cancelled)
            {
                TasksManagerProxy.this.remove(id);
                // A cancelled chain only loses its progress notification.
                if (info != null && !cancelled)
                {
                    showNotification(id, info.getFailureTicker(), info.getFailureTitle(), info.getFailureMessage(),
                            info.getFailureIntent(), info.getIcon(), -1);
                }
            }

            @Override
            public void onChainProgress(Task<?, ?, ?> task, Object[] values)
            {
                // Only a Number first value moves the bar, read as a percent of 100; 42.9 shows as
                // 42.
                if (info != null && values != null && values.length > 0 && values[0] instanceof Number)
                {
                    showNotification(id, info.getProgressTicker(), info.getProgressTitle(), info.getProgressMessage(),
                            info.getProgressIntent(), info.getIcon(), ((Number) values[0]).intValue());
                }
            }
        });
        if (info != null)
        {
            this.showNotification(id, info.getProgressTicker(), info.getProgressTitle(), info.getProgressMessage(),
                    info.getProgressIntent(), info.getIcon(), 0);
        }
        head.execute();
        return id;
    }

    /**
     * Gives the listener, on the calling thread, the head of the running chain with that id, or null.
     */
    public void find(long id, SearchTaskRequestListener listener)
    {
        Task<?, ?, ?> task;
        // Read under the lock, but the listener is called outside it, so it may call back into the
        // proxy.
        synchronized (this)
        {
            task = this._tasks.get(id);
        }
        listener.onTaskRequestReturned(task);
    }

    private synchronized void remove(long id)
    {
        this._tasks.remove(id);
        this.cancelNotification(id);
    }

    private void cancelNotification(long id)
    {
        NotificationManager manager = (NotificationManager) this._context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        {
            manager.cancel((int) id);
        }
    }

    /**
     * Shows or updates the notification of the task; a progress of -1 is an end notification, and
     * an end without text shows nothing.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(long id, String ticker, String title, String message, Intent intent, int icon, int progress)
    {
        // An end notification with an empty title and message shows nothing. A progress
        // notification always shows.
        if (progress < 0 && TextUtils.isEmpty(title) && TextUtils.isEmpty(message))
        {
            return;
        }
        NotificationManager manager = (NotificationManager) this._context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
        {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From Android O a channel is required. It is created once and reused afterwards.
            if (manager.getNotificationChannel(CHANNEL_ID) == null)
            {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this._context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this._context);
        }
        // Icon 0 falls back to the system download icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message);
        if (intent != null)
        {
            // The id as request code keeps each task's PendingIntent distinct. FLAG_UPDATE_CURRENT
            // replaces the extras of an earlier one.
            builder.setContentIntent(PendingIntent.getActivity(this._context, (int) id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (progress >= 0)
        {
            // Ongoing, so the user cannot swipe it away while the task runs.
            builder.setOngoing(true).setProgress(100, progress, false);
        }
        else
        {
            // The end notification is dismissed when tapped.
            builder.setAutoCancel(true);
        }
        manager.notify((int) id, builder.build());
    }
}
