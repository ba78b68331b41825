/*
 * Posts notifications that stack per channel: each post merges the titles and texts of earlier
 * posts on that channel into one inbox-style summary, and a tap or dismiss broadcasts back here to
 * clear the stack and forward to an optional activity intent. The channel number is the
 * notification id, the PendingIntent request code and the key under which the stacked entries are
 * kept as JSON in shared preferences. postStackedNotification reads that list, builds the summary,
 * appends the new entry and saves it before notifying. onReceive empties the list, so the next
 * post starts a single notification again.
 */
package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.ralvavan.utils.JsonExplorer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class NotificationStackWrapper extends BroadcastReceiver {

    /** Private **/
    private static final String LOG_TAG = NotificationStackWrapper.class.getSimpleName();

    private static final String SHARED_PREFS = "NotificationStackWrapperPrefs";

    /**
     * The list key holds one JSON object for all channels, mapping the channel number as a string
     * to an array of objects with the title and content keys below.
     */
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY = "displayed_notifications_list", /* JSON */
                                SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY = "title",
                                SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY = "content";

    /**
     * Extra keys on the broadcast sent back to this receiver: the channel whose stack to clear,
     * and the caller's intents to start afterwards.
     */
    private static final String BUNDLE_KEY_CHANNEL = "notification_stack_wrapper_channel",
                                BUNDLE_KEY_CONTENT_INTENT = "notification_stack_wrapper_content_intent",
                                BUNDLE_KEY_DELETE_INTENT = "notification_stack_wrapper_delete_intent";

    /** Public **/
    public static final String INTENT_ACTION_CANCELLED = "ralvavan_notification_cancelled";

    public static final String INTENT_ACTION_CLICKED = "ralvavan_notification_clicked";

    /**
     * Channel ids for callers; a value passed as channel becomes the notification id, the request
     * code and the stack key.
     */
    public static final int NOTIFICATION_CHANNEL_PUSH_ALERT = 11721611;

    public static final int NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT = 11721612;

    public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED = 11721613;

    public static final int NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD = 11721614;

    /**
     * A public no-argument constructor lets the system instantiate the receiver when the pending
     * broadcasts fire.
     */
    public NotificationStackWrapper() {
        super();
    }

    /**
     * Posts rootBuilder as the channel's notification, replacing the one already shown under that
     * id. With stored earlier entries it becomes a group summary whose inbox lists the new entry
     * first and older ones newest first. The new title and text are recorded even when nothing was
     * stacked, so a second post on the channel stacks with the first.
     */
    public static void postStackedNotification(
            Context context,
            int channel,
            NotificationCompat.Builder rootBuilder,
            int largeIconResourceId,
            String bigContentTitle,
            final String containerContentTitle,
            final String containerContentText,
            String summaryText,
            Intent contentIntent,
            Intent deleteIntent) {

        // Without a builder nothing is posted and the stored stack is left untouched.
        if (rootBuilder == null) {
            return;
        }

        rootBuilder.setDeleteIntent(createPendingDeleteIntent(context, channel, deleteIntent));

        rootBuilder.setContentIntent(createPendingContentIntent(context, channel, contentIntent));

        // Notification stacking
        JsonArray loadedNotifications = loadDisplayedNotifications(context, channel).getNotifications();
        // Example: with stored [A, B], posting C sets the number to 3 and shows lines C, B, A; the
        // list saved afterwards is [A, B, C].
        if (loadedNotifications.size() > 0) {

            rootBuilder.setNumber(loadedNotifications.size() + 1);
            rootBuilder.setGroupSummary(true);

            // decodeResource returns null when the id is not a decodable bitmap; the large icon
            // then stays as the caller set it.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), largeIconResourceId);
            if (icon != null) {
                rootBuilder.setLargeIcon(icon);
            }

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            inbox.setBigContentTitle(bigContentTitle);
            inbox.setSummaryText(summaryText);

            // First line
            inbox.addLine(Html.fromHtml("<strong>" + containerContentTitle + "</strong>" + containerContentText));

            // Previous ones
            for (int index = loadedNotifications.size() - 1; index >= 0; index--) {
                // Title and text go into the HTML unescaped, so markup in them is rendered by
                // Html.fromHtml; missing keys give empty strings.
                String title = new JsonExplorer(loadedNotifications).find(index).optString(
                        SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, "");
                String content = new JsonExplorer(loadedNotifications).find(index).optString(
                        SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, "");

                inbox.addLine(Html.fromHtml("<strong>" + title + "</strong>" + content));

            }

            rootBuilder.setStyle(inbox);

            // extend runs the extender on this builder at once, setting the new entry's text as
            // the collapsed content text over whatever the caller set.
            rootBuilder.extend(new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    builder.setContentText(containerContentText);
                    return builder;
                }
            });

        }


        // Save meta to recreate stack on same channel
        JsonObject notification = new JsonObject();
        // The entry is appended only after the inbox is built, so it appears once, as the first
        // line, not again among the older ones.
        notification.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, containerContentTitle);
        notification.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, containerContentText);
        loadedNotifications.add(notification);
        saveDisplayedNotifications(context, channel, loadedNotifications);

        Notification finalNotification = rootBuilder.build();

        // Using the channel as the id makes each post replace the channel's previous notification
        // instead of adding another one.
        NotificationManagerCompat.from(context).notify(channel, finalNotification);
    }

    /**
     * Returns the stored notifications of the channel, none when no text is stored or the
     * value is not an array.
     */
    public static NotificationStoredData loadDisplayedNotifications(Context context, int channel) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String storedJson = preferences.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);

        JsonElement foundJsonArray = new JsonExplorer(storedJson)
            .findArray(String.valueOf(channel))
            .getCurrentJsonElement();

        // Anything other than a stored array yields a fresh empty array, so callers can append to
        // the result directly.
        return new NotificationStoredData(foundJsonArray != null && foundJsonArray instanceof JsonArray
            ? foundJsonArray.getAsJsonArray() : new JsonArray());
    }

    /**
     * Replaces only this channel's array inside the shared JSON object, keeping the other
     * channels' stacks as stored.
     */
    private static void saveDisplayedNotifications(Context context, int channel, JsonArray loadedNotifications) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String storedJson = preferences.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);

        JsonObject root = new JsonObject();
        if (!TextUtils.isEmpty(storedJson)) {
            try {
                // Text that fails to parse is dropped and rebuilt from an empty object, so the
                // other channels' stacks are lost.
                root = new Gson().fromJson(storedJson, JsonObject.class);
            } catch (JsonSyntaxException e) {
            }
        }

        root.add(String.valueOf(channel), loadedNotifications);

        editor.putString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, new Gson().toJson(root));

        // commit writes synchronously, so a load right after sees the new list.
        editor.commit();
    }

    private static PendingIntent createPendingDeleteIntent(Context context, int channel, Intent deleteIntent) {
        Intent notificationIntent = new Intent(context, NotificationStackWrapper.class);

        // Data
        notificationIntent.putExtra(BUNDLE_KEY_CHANNEL, channel);

        // Action
        notificationIntent.setAction(INTENT_ACTION_CANCELLED);

        if (deleteIntent != null) {
            notificationIntent.putExtra(BUNDLE_KEY_DELETE_INTENT, deleteIntent);
        }

        // Both pending intents use the channel as request code and differ in action, so they stay
        // distinct; the delete one is recreated on each post, the content one updated in place with
        // the new extras.
        return PendingIntent.getBroadcast(context, channel, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static PendingIntent createPendingContentIntent(Context context, int channel, Intent contentIntent) {
        Intent notificationIntent = new Intent(context, NotificationStackWrapper.class);

        // Data
        notificationIntent.putExtra(BUNDLE_KEY_CHANNEL, channel);

        // Action
        notificationIntent.setAction(INTENT_ACTION_CLICKED);

        if (contentIntent != null) {
            notificationIntent.putExtra(BUNDLE_KEY_CONTENT_INTENT, contentIntent);
        }

        return PendingIntent.getBroadcast(context, channel, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs when the summary is tapped or dismissed: either way the channel's stack is cleared,
     * then the caller's matching intent, if any, is started as an activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent nextIntent = null;

        if (action.contentEquals(INTENT_ACTION_CANCELLED)) {
            // Has to cleanup notifications stacked list
            nextIntent = intent.getParcelableExtra(BUNDLE_KEY_DELETE_INTENT);

        } else if (action.contentEquals(INTENT_ACTION_CLICKED)) {
            // Has to cleanup notifications stacked list
            nextIntent = intent.getParcelableExtra(BUNDLE_KEY_CONTENT_INTENT);
        }

        // A missing channel extra gives -1, which writes an empty list under the key "-1".
        int channel = intent.getIntExtra(BUNDLE_KEY_CHANNEL, -1);
        saveDisplayedNotifications(context, channel, new JsonArray());

        if (nextIntent != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity;
            // setFlags replaces any flags the caller put on the intent.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(nextIntent);
        }

    }
}
