/*
 * Sends one statistics event through the ATXiti client by filling a c parameter object according
 * to the event type and then handing it to the static g.a call. The client sits in a static field
 * next to the settings it was built from, so every instance shares it. It is created from the
 * subdomain, site id and sub-site id, and rebuilt only when the cached settings are missing or
 * differ from this operation's settings.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.a.c;
import com.a.g;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.StringUtils;

import java.util.HashMap;

/**
 * Stat operator for ATXiti
 */
public class ATXitiStatOperation extends StatOperation {

    private static g statsClient;
    /**
     * The settings the shared client was built from, compared with equals on every event to decide
     * whether to rebuild.
     */
    private static ATXitiStatSettings cachedSettings = null;

    @Override
    protected Object process(Object params) throws Exception {
        c atxitiParams = new c();

        Context context = this.context;
        StatSettings settings = this.statSettings;

        if ((statsClient == null) || (cachedSettings == null) || (!cachedSettings.equals(settings))) {
            // The cast requires ATXitiStatSettings; after this block the later branches read the
            // same settings through cachedSettings.
            cachedSettings = (ATXitiStatSettings) settings;
            statsClient = g.a(context, cachedSettings.getSubDomain(), cachedSettings.getSiteId(), cachedSettings.getSubSiteId());
        }

        // Page views use the page name built from the settings' page pattern; content views use
        // the page id instead.
        if (this.statEvent.getType() == StatEventType.READ || this.statEvent.getType() == StatEventType.SUBLAYOUT) {
            atxitiParams.e(this.statEvent.getPageName(this.statSettings.getPagePattern()));

        } else if (this.statEvent.getType() == StatEventType.CONTENT_VIEW) {
            atxitiParams.e(this.statEvent.getPageId());

        } else if (this.statEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
            // A cancelled purchase passes the transaction id twice along with the string "2"; a
            // completed purchase below uses "3".
            atxitiParams.d(this.statEvent.getTransactionId());
            atxitiParams.c(this.statEvent.getTransactionId());
            atxitiParams.f("2");
        } else if (this.statEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
            // Each purchase field goes through StringUtils so that it is non-null, and the price
            // has its commas replaced by dots, so "4,99" is sent as "4.99".
            String identifier = StringUtils.getStringNotNull(this.statEvent.getTransactionId());
            String magazine = StringUtils.getStringNotNull(this.statEvent.getStoreName());
            String plugin = StringUtils.getStringNotNull(this.statEvent.getSku());
            String value = StringUtils.getStringNotNull(this.statEvent.getPrice());

            atxitiParams.put("tp", "conf1");
            atxitiParams.b("8");
            atxitiParams.d(plugin);
            atxitiParams.c(identifier);
            atxitiParams.put(c.a_2.Q, magazine);
            atxitiParams.put(c.a_2.K, value.replace(',', '.'));
            atxitiParams.f("3");
        } else if (this.statEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
            // Downloads and reads are labelled as the configured tag, then "::", then the issue
            // name; tag T and issue N give T::N.
            atxitiParams.a("", cachedSettings.getDowloadTag() + "::" + this.statEvent.getIssueName(), c.b.download);
        } else if (this.statEvent.getType() == StatEventType.KIOSKREADISSUE) {
            atxitiParams.a("", cachedSettings.getReadTag() + "::" + this.statEvent.getIssueName(), c.b.action);
        } else if (this.statEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
            // App launches send the configured launch tag, or the app id when the tag is empty.
            if (TextUtils.isEmpty(cachedSettings.getLaunchTag())) {
                atxitiParams.e(this.statEvent.getAppId());
            } else {
                atxitiParams.e(cachedSettings.getLaunchTag());
            }
        } else if (!TextUtils.isEmpty(this.statEvent.getStatsInfo())) {
            String identifier = cachedSettings.getIssueId();

            String labelsGroup = String.format("%s;%s;%s", (TextUtils.isEmpty(identifier) ? this.statEvent.getIssueId() : identifier), this.statEvent
                    .getType().toString(), this.statEvent.getStatsInfo());
            atxitiParams.a("", labelsGroup, c.b.action);
        }
        // Runs for every event type, including types that matched no branch and left the
        // parameters empty.
        g.a(atxitiParams);
        g.a();

        return true;
    }

    public ATXitiStatOperation(Context applicationContext, StatEvent event, StatsType type,
                               StatSettings settings) {
        super(applicationContext, event, type, settings);
    }

    public ATXitiStatOperation(Context applicationContext, StatsType type,
                               HashMap<String, Object> properties) {
        super(applicationContext, type, properties);
    }

    @Override
    public boolean restoreIfNoService() {
        return false;
    }

}
