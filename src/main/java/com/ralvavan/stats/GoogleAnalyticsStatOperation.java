/*
 * Sends one statistics event to Google Analytics through a Tracker built from the settings'
 * account id. The tracker belongs to the operation instance and is created on first use. The
 * settings it came from are cached in a static field, and the stats-info branch reads its issue id
 * from there. Each event first sets the user id, falling back to "anonymous". The event type then
 * maps to a screen view, a transaction with one item, or a categorized event whose label is the
 * user id or, for generic events, the stats info.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

/**
 * Stat operator for Google Analytics
 */
public class GoogleAnalyticsStatOperation extends StatOperation {

    /**
     * Shared by all instances and overwritten each time an instance creates its tracker.
     */
    private static GoogleStatSettings cachedSettings = null;

    /**
     * Created lazily in trackEvent and reused for later calls on the same instance.
     */
    private Tracker tracker;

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
            // The cast requires GoogleStatSettings.
            cachedSettings = (GoogleStatSettings) settings;
            tracker = GoogleAnalytics.getInstance(context).newTracker(cachedSettings.getAccountID());

            // The tracker call is made only when Play services are available.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                tracker.enableAdvertisingIdCollection(true);
            }
        }

        // Set the id of the user if filled
        String userId = "anonymous";
        if (!TextUtils.isEmpty(this.statEvent.getUserId())) {
            userId = this.statEvent.getUserId();
        }

        // Values set on the tracker stay on it, so the user id also applies to every later hit
        // sent from it.
        tracker.set("userId", userId);

        if (this.statEvent.getType() == StatEventType.READ || this.statEvent.getType() == StatEventType.SUBLAYOUT) {
            String sectionName = this.statEvent.getPageName(this.statSettings.getPagePattern());
            if (sectionName != null) {
                // &cd is the screen name parameter; when the page name is null, the name set
                // earlier stays on the tracker.
                tracker.set("&cd", sectionName);
            }

            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        } else if (this.statEvent.getType() == StatEventType.CONTENT_VIEW) {
            String eventName = this.statEvent.getPageId();
            tracker.set("&cd", eventName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
            // Events use Order, Application, Account or the issue id as category, the type name as
            // action and the user id as label.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Order").setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
            String identifier = StringUtils.getStringNotNull(this.statEvent.getTransactionId());
            String magazine = StringUtils.getStringNotNull(this.statEvent.getStoreName());
            String plugin = StringUtils.getStringNotNull(this.statEvent.getSku());
            String product = StringUtils.getStringNotNull(this.statEvent.getItemName());

            // Double.valueOf throws on a null price or a comma price such as "4,99", which leaves
            // 0, while "4.99" parses to 4.99.
            double doublePrice = 0;
            try {
                doublePrice = Double.valueOf(this.statEvent.getPrice());
            } catch (Exception e1) {
                // an unparsable price is reported as 0
            }

            // The transaction carries id, revenue and affiliation; the item repeats the id and
            // adds sku, price, name and a quantity of 1, so revenue always equals the single
            // item's price.
            HitBuilders.TransactionBuilder transactionBuilder = new HitBuilders.TransactionBuilder();
            transactionBuilder.set("&ti", identifier);
            transactionBuilder.set("&tr", Double.toString((doublePrice)));
            transactionBuilder.set("&ta", magazine);
            tracker.send(transactionBuilder.build());
            HitBuilders.ItemBuilder itemBuilder = new HitBuilders.ItemBuilder();
            itemBuilder.set("&ti", identifier);
            itemBuilder.set("&ic", plugin);
            itemBuilder.set("&ip", Double.toString(doublePrice));
            itemBuilder.set("&in", product);
            itemBuilder.set("&iq", Long.toString(1));
            tracker.send(itemBuilder.build());

            // A completed purchase therefore sends three hits: the transaction, the item and an
            // Order event.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Order").setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(this.statEvent.getIssueId()).setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKREADISSUE) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(this.statEvent.getIssueId()).setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKREMOVEISSUE) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(this.statEvent.getIssueId()).setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Application").setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKUSERLOGOUT) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Account").setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (this.statEvent.getType() == StatEventType.KIOSKUSERLOGIN) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Account").setAction(this.statEvent.getType().toString()).setLabel(userId).build());
        } else if (!TextUtils.isEmpty(this.statEvent.getStatsInfo())) {
            // The "dur" extra, which must be a Long, becomes the event value; without it the value
            // is 0.
            int duration = ((this.statEvent.getExtraInfos() != null) && (this.statEvent.getExtraInfos()
                    .containsKey("dur")) ? ((Long) this.statEvent.getExtraInfos().get("dur")).intValue() : 0);
            String settingsIssueId = cachedSettings.getIssueId();

            // The category is the settings' issue id when it is set, otherwise the event's own
            // issue id.
            String eventName = (TextUtils.isEmpty(settingsIssueId) ? this.statEvent.getIssueId() : settingsIssueId);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(eventName).setAction(this.statEvent.getType().toString()).setLabel(this.statEvent.getStatsInfo());
            eventBuilder.set("&ev", Long.toString(duration));
            tracker.send(eventBuilder.build());
        }
        // Returns true whenever no exception escapes, including for event types that no branch
        // matches.
        return true;
    }


}
