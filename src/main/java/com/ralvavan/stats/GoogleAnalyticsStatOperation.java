package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.StringUtils;
import com.google.android.gms.analytics.a_2;
import com.google.android.gms.analytics.b;
import com.google.android.gms.analytics.d;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

/**
 * Stat operator for Google Analytics
 */
public class GoogleAnalyticsStatOperation extends StatOperation {

    private static GoogleStatSettings cachedSettings = null;

    /**
     * The tracker belongs to each instance, while the cached settings are shared; cachedSettings
     * is overwritten whenever a new tracker is created.
     */
    private d tracker;

    @Override
    protected Object process(Object params) throws Exception {
        return trackEvent();
    }

    public GoogleAnalyticsStatOperation(Context applicationContext, StatEvent event, StatsType type, StatSettings settings) {
        super(applicationContext, event, type, settings);
    }

    public GoogleAnalyticsStatOperation(Context applicationContext, StatsType type, HashMap<String, Object> properties) {
        super(applicationContext, type, properties);
    }

    private Boolean trackEvent() throws Exception {
        Context context = this.context;
        StatSettings settings = this.statSettings;

        if (tracker == null) {
            cachedSettings = (GoogleStatSettings) settings;
            tracker = a_2.a(context).a(cachedSettings.getAccountID());

            // The tracker call is made only when this check returns 0.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0) {
                tracker.a(true);
            }
        }

        // Set the id of the user if filled
        String userId = "anonymous";
        if (!TextUtils.isEmpty(this.statEvent.getUserId())) {
            userId = this.statEvent.getUserId();
        }

        String appName = null;
        if (!TextUtils.isEmpty(this.statEvent.getApplicationName())) {
            appName = this.statEvent.getApplicationName();
        }

        tracker.a("userId", userId);

        if (this.statEvent.getType() == StatEventType.READ || this.statEvent.getType() == StatEventType.SUBLAYOUT) {
            String sectionName = this.statEvent.getPageName(this.statSettings.getPagePattern());
            if (sectionName != null) {
                tracker.a("&cd", sectionName);
            }

            tracker.a(new b.d().a());

        } else if (this.statEvent.getType() == StatEventType.CONTENT_VIEW) {
            String eventName = this.statEvent.getPageId();
            tracker.a("&cd", eventName);
            tracker.a(new b.d().a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
            tracker.a(new b.a_2().a("Order").b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
            String identifier = StringUtils.getStringNotNull(this.statEvent.getTransactionId());
            String magazine = StringUtils.getStringNotNull(this.statEvent.getStoreName());
            String plugin = StringUtils.getStringNotNull(this.statEvent.getSku());
            String product = StringUtils.getStringNotNull(this.statEvent.getItemName());

            double doublePrice = 0;
            try {
                // Double.valueOf needs a dot as decimal separator, so "4,99" throws and is
                // reported as 0.
                doublePrice = Double.valueOf(this.statEvent.getPrice());
            } catch (Exception e1) {
                // an unparsable price is reported as 0
            }

            b.e transactionBuilder = new b.e();
            transactionBuilder.a("&ti", identifier);
            transactionBuilder.a("&tr", Double.toString((doublePrice)));
            transactionBuilder.a("&ta", magazine);
            tracker.a(transactionBuilder.a());
            b.c itemBuilder = new b.c();
            itemBuilder.a("&ti", identifier);
            itemBuilder.a("&ic", plugin);
            itemBuilder.a("&ip", Double.toString(doublePrice));
            itemBuilder.a("&in", product);
            // Each purchase is counted as one item with quantity 1.
            itemBuilder.a("&iq", Long.toString(1));
            tracker.a(itemBuilder.a());

            tracker.a(new b.a_2().a("Order").b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
            tracker.a(new b.a_2().a(this.statEvent.getIssueId()).b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKREADISSUE) {
            tracker.a(new b.a_2().a(this.statEvent.getIssueId()).b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKREMOVEISSUE) {
            tracker.a(new b.a_2().a(this.statEvent.getIssueId()).b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
            tracker.a(new b.a_2().a("Application").b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKUSERLOGOUT) {
            tracker.a(new b.a_2().a("Account").b(this.statEvent.getType().toString()).c(userId).a());
        } else if (this.statEvent.getType() == StatEventType.KIOSKUSERLOGIN) {
            tracker.a(new b.a_2().a("Account").b(this.statEvent.getType().toString()).c(userId).a());
        } else if (!TextUtils.isEmpty(this.statEvent.getStatsInfo())) {
            // The "dur" extra must be a Long; any other type throws ClassCastException here.
            int duration = ((this.statEvent.getExtraInfos() != null) && (this.statEvent.getExtraInfos()
                    .containsKey("dur")) ? ((Long) this.statEvent.getExtraInfos().get("dur")).intValue() : 0);
            String appName1 = cachedSettings.getIssueId();

            // The issue id from the settings wins, falling back to the event's issue id when it is
            // empty.
            String eventName = (TextUtils.isEmpty(appName1) ? this.statEvent.getIssueId() : appName1);
            b.a_2 eventBuilder = new b.a_2().a(eventName).b(this.statEvent.getType().toString()).c(this.statEvent.getStatsInfo());
            eventBuilder.a("&ev", Long.toString(duration));
            tracker.a(eventBuilder.a());
        }
        return true;
    }


}
