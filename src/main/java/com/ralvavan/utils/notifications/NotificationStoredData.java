package com.ralvavan.utils.notifications;

import com.google.gson.JsonArray;

/**
 * The notifications stored as shown on one channel of {@link NotificationStackWrapper}, each a
 * {title, content} object, oldest first.
 */
public class NotificationStoredData
{
    /**
     * The array is kept as given, so changes made through getNotifications show in the count.
     */
    private final JsonArray _notifications;

    public NotificationStoredData(JsonArray notifications)
    {
        this._notifications = notifications;
    }

    public int getNotificationCount()
    {
        return this._notifications.size();
    }

    public JsonArray getNotifications()
    {
        return this._notifications;
    }
}
