/*
 * Stand-in for the client of the tag-based stats SDK that the code calls under the shortened name
 * com.a.g (the SDK is not served here): hits are queued with the site of the current client and
 * recorded in SENT when dispatched, so that a run can show them.
 */
package com.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class g {

    /** Every hit dispatched, with "site" = "subDomain/siteId/subSiteId". */
    public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static g sClient;
    private static final List<Map<String, String>> sQueue = new ArrayList<Map<String, String>>();

    private final String site;

    private g(String site) {
        this.site = site;
    }

    /** Makes the client of the site; later hits go to it. */
    public static synchronized g a(Context context, String subDomain, String siteId, String subSiteId) {
        sClient = new g(subDomain + "/" + siteId + "/" + subSiteId);
        return sClient;
    }

    /** Queues a hit with these parameters for the current client. */
    public static synchronized void a(c parameters) {
        Map<String, String> hit = new LinkedHashMap<String, String>(parameters);
        hit.put("site", sClient != null ? sClient.site : null);
        sQueue.add(hit);
    }

    /** Sends the queued hits. */
    public static synchronized void a() {
        for (Map<String, String> hit : sQueue) {
            SENT.add(hit);
            Log.i("TagStatsStandIn", "hit " + hit);
        }
        sQueue.clear();
    }
}
