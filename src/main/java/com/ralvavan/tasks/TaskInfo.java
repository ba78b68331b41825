/*
 * Holds the settings of a managed task's notifications: an icon, plus an intent and texts for the
 * progress, success and failure notifications. The progress fields and the failure intent are
 * fixed at construction; setSuccess replaces only the end texts and the success intent.
 * TasksManagerProxy reads these getters each time it shows a notification, so a change made
 * through setSuccess before the chain ends alters its end notification.
 */
package com.ralvavan.tasks;

import android.content.Intent;

/**
 * What the user is shown while a task managed by {@link TasksManagerProxy} runs and when it ends:
 * the notification icon, the intents opened from each notification and its texts.
 */
public class TaskInfo
{
    private final String _id;
    private final int _icon;
    private final Intent _progressIntent;
    /**
     * Not final, because setSuccess replaces it along with the end texts below.
     */
    private Intent _successIntent;
    private final Intent _failureIntent;
    private final String _progressTicker;
    private final String _progressTitle;
    private final String _progressMessage;
    private String _successTitle;
    private String _successMessage;
    private String _failureTicker;
    private String _failureTitle;
    private String _failureMessage;

    public TaskInfo(String id, int icon, String iconUrl, String iconCacheId, Intent progressIntent,
            Intent successIntent, Intent failureIntent, String progressTicker, String progressTitle,
            String progressMessage, String successTitle, String successMessage, String failureTicker,
            String failureTitle, String failureMessage)
    {
        this._id = id;
        this._icon = icon;
        this._progressIntent = progressIntent;
        this._successIntent = successIntent;
        this._failureIntent = failureIntent;
        this._progressTicker = progressTicker;
        this._progressTitle = progressTitle;
        this._progressMessage = progressMessage;
        this._successTitle = successTitle;
        this._successMessage = successMessage;
        this._failureTicker = failureTicker;
        this._failureTitle = failureTitle;
        this._failureMessage = failureMessage;
    }

    /**
     * Replaces the texts and intent shown when the task ends; empty texts show no end notification.
     */
    public void setSuccess(String successTitle, String successMessage, Intent successIntent,
            String failureTicker, String failureTitle, String failureMessage)
    {
        this._successTitle = successTitle;
        this._successMessage = successMessage;
        this._successIntent = successIntent;
        this._failureTicker = failureTicker;
        this._failureTitle = failureTitle;
        this._failureMessage = failureMessage;
    }

    public String getId()
    {
        return this._id;
    }

    public int getIcon()
    {
        // Zero makes TasksManagerProxy fall back to the system download icon.
        return this._icon;
    }

    public Intent getProgressIntent()
    {
        // A null intent gives a notification that opens nothing when tapped.
        return this._progressIntent;
    }

    public Intent getSuccessIntent()
    {
        return this._successIntent;
    }

    public Intent getFailureIntent()
    {
        return this._failureIntent;
    }

    public String getProgressTicker()
    {
        // Used both by the first progress notification, at 0 of 100, and by every update whose
        // first progress value is a Number.
        return this._progressTicker;
    }

    public String getProgressTitle()
    {
        return this._progressTitle;
    }

    public String getProgressMessage()
    {
        return this._progressMessage;
    }

    public String getSuccessTitle()
    {
        // TasksManagerProxy also shows this title as the success notification's ticker; there is
        // no separate success ticker.
        return this._successTitle;
    }

    public String getSuccessMessage()
    {
        return this._successMessage;
    }

    public String getFailureTicker()
    {
        // Not shown for a cancelled chain: only a task whose doInBackground threw produces the
        // failure notification.
        return this._failureTicker;
    }

    public String getFailureTitle()
    {
        return this._failureTitle;
    }

    public String getFailureMessage()
    {
        return this._failureMessage;
    }
}
