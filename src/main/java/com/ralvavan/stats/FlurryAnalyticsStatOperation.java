/*
 * Logs one statistics event to Flurry. A static copy of the settings follows the open Flurry
 * session. When that copy is missing or differs from this operation's settings, any earlier
 * session is ended and a new one is started with the settings' API key and logging options.
 * release ends the session and clears the copy. Page views log the page name, content views log
 * the page id, and other events with stats info log an issue id with a value parameter.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat operator for Flurry
 */
public class FlurryAnalyticsStatOperation extends StatOperation {

    private static FlurryStatSettings cachedSettings = null;

    @Override
    protected Object process(Object params) throws Exception {
        Context context = this.context;
        StatSettings settings = this.statSettings;

        // The cast requires FlurryStatSettings, and the copy is shared by all instances.
        if ((cachedSettings == null) || (!cachedSettings.equals(settings))) {
            // Ends the session opened under the old settings before one is opened under the new
            // settings.
            if (cachedSettings != null) {
                FlurryAgent.onEndSession(context);
            }
            cachedSettings = (FlurryStatSettings) settings;

            FlurryAgent.setReportLocation(false);
            FlurryAgent.setUseHttps(true);
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogEvents(true);
            FlurryAgent.setLogLevel(android.util.Log.VERBOSE);
            FlurryAgent.onStartSession(this.context, ((FlurryStatSettings) this.statSettings).getApiKey());
        }

        if (this.statSettings != null) {

            if (this.statEvent.getType() == StatEventType.READ || this.statEvent.getType() == StatEventType.SUBLAYOUT) {
                String eventName = this.statEvent.getPageName(this.statSettings.getPagePattern());
                if (eventName != null) {
                    FlurryAgent.logEvent(eventName);
                }
            } else if (this.statEvent.getType() == StatEventType.CONTENT_VIEW) {
                String eventName = this.statEvent.getPageId();
                FlurryAgent.logEvent(eventName);
            } else if (!TextUtils.isEmpty(this.statEvent.getStatsInfo())) {

                // value defaults to "0" and is replaced by the event's "dur" extra, which must be
                // a Long and is truncated to int.
                Map<String, String> eventParameters = new HashMap<String, String>() {{
                    put("value", "0");
                }};
                if ((this.statEvent.getExtraInfos() != null) && this.statEvent.getExtraInfos().containsKey("dur")) {
                    eventParameters.put("value", Integer.toString(((Long) (this.statEvent.getExtraInfos().get("dur"))).intValue()));
                }
                String settingsIssueId = cachedSettings.getIssueId();
                // The settings' issue id names the event when it is set; otherwise the event's own
                // issue id is used.
                String eventName = (TextUtils.isEmpty(settingsIssueId) ? this.statEvent.getIssueId() : settingsIssueId);
                FlurryAgent.logEvent(eventName, eventParameters);
            }
        }

        return true;
    }

    public FlurryAnalyticsStatOperation(Context applicationContext, StatEvent event, StatsType type, StatSettings settings) {
        super(applicationContext, event, type, settings);
    }

    public FlurryAnalyticsStatOperation(Context applicationContext, StatsType type, HashMap<String, Object> properties) {
        super(applicationContext, type, properties);
    }

    @Override
    public void release() {
        super.release();
        // Ending the session and clearing the copy makes the next process call start a new
        // session.
        FlurryAgent.onEndSession(context);
        cachedSettings = null;
    }
}
