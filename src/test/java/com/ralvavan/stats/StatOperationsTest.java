/*
 * Checks that each analytics operation turns the same reading event into the hit its library
 * records, using one shared page pattern. In every case the expected page string is "mag/12/3
 * Cover". Each recorded list is cleared first, so the assertions see only the operation just run.
 * The second test points ConnectionHelper at a port with nothing listening, so the web operation
 * fails and keeps its data. It then starts a local HTTP server on that port and restores the kept
 * operation through a StatOperationFactory. The restored operation is sent once, leaving nothing
 * kept.
 */
package com.ralvavan.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.a.g;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mobileapptracker.MobileAppTracker;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.MatStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.stubs.stats.StatsServerStandIn;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatOperationsTest
{
    /** A reader's page view: page 12 of the "mag" app, third occurrence. */
    private static StatEvent readingEvent()
    {
        // The page id "mag-12-3" holds the parts that the pattern's %a, %p and %o place in the
        // output.
        StatEvent event = new StatEvent();
        event.setType(StatEventType.READ);
        event.setIssueId("issue-7");
        event.setIssueName("Spring issue");
        event.setPageId("mag-12-3");
        event.setTitle("Cover");
        return event;
    }

    private static <T extends StatSettings> T withPattern(T settings)
    {
        // With the reading event, "%a/%p/%o %t" yields "mag/12/3 Cover": app mag, page 12,
        // occurrence 3, then the title.
        settings.setPagePattern("%a/%p/%o %t");
        return settings;
    }

    @Test
    public void eachServiceGetsThePageOfAReadingEvent()
    {
        Context context = RuntimeEnvironment.getApplication();

        GoogleStatSettings google = withPattern(new GoogleStatSettings());
        google.setAccountID("UA-1");
        // Cleared before the call, so a count of one means this operation sent exactly one hit.
        Tracker.SENT.clear();
        new GoogleAnalyticsStatOperation(context, readingEvent(), StatsType.GOOGLE_ANALYTICS, google).execute(null);
        assertEquals(1, Tracker.SENT.size());
        Map<String, String> hit = Tracker.SENT.get(0);
        assertEquals("screenview", hit.get("&t"));
        assertEquals("mag/12/3 Cover", hit.get("&cd"));
        // The event sets no user, so the hit carries "anonymous" as its user id.
        assertEquals("anonymous", hit.get("userId"));
        assertEquals("UA-1", hit.get("&tid"));

        FlurryStatSettings flurry = withPattern(new FlurryStatSettings());
        flurry.setApiKey("FLURRY-KEY");
        FlurryAgent.SENT.clear();
        FlurryAnalyticsStatOperation flurryOperation =
                new FlurryAnalyticsStatOperation(context, readingEvent(), StatsType.FLURRY, flurry);
        flurryOperation.execute(null);
        // release must follow execute for the session-end record; the expected order is session
        // start, then the page, then session end.
        flurryOperation.release();
        assertEquals("[session start, mag/12/3 Cover, session end]", FlurryAgent.SENT.toString());
        assertEquals("FLURRY-KEY", FlurryAgent.SENT.get(1).apiKey);

        // MAT reads the page pattern from its settings like its siblings
        MatStatSettings mat = withPattern(new MatStatSettings());
        mat.setAdvertizerID("ADV");
        mat.setConversionKey("CONV");
        MobileAppTracker.SENT.clear();
        // The MAT operation comes from its factory, not a constructor, and records a session entry
        // before the page entry.
        new MatStatOperationFactory().newOperation(context, StatsType.MAT, readingEvent(), mat).execute(null);
        assertEquals(2, MobileAppTracker.SENT.size());
        assertEquals("ADV/null: session", MobileAppTracker.SENT.get(0));
        // Only the start is compared, and it carries the issue id and issue name as attribute1 and
        // attribute2.
        assertTrue(MobileAppTracker.SENT.get(1),
                MobileAppTracker.SENT.get(1).startsWith("ADV/null: mag/12/3 Cover attribute1=issue-7 attribute2=Spring issue"));

        ATXitiStatSettings tags = withPattern(new ATXitiStatSettings());
        tags.setSubDomain("logc1");
        tags.setSiteId("500");
        tags.setSubSiteId("2");
        g.SENT.clear();
        new ATXitiStatOperation(context, readingEvent(), StatsType.ATXITI, tags).execute(null);
        // One recorded hit whose site value joins subdomain, site id and subsite id with slashes:
        // "logc1/500/2".
        assertEquals("[{p=mag/12/3 Cover, site=logc1/500/2}]", g.SENT.toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theWebOperationKeepsItsDataWhenTheServiceIsDownAndSendsItOnRetry() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the first send cannot connect.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        ConnectionHelper.getInstance(context).setServerURL("http://127.0.0.1:" + port + "/");

        RalvavanStatOperation offline =
                new RalvavanStatOperation(context, readingEvent(), StatsType.RALVAVAN, new StatSettings());
        // A failed send returns null instead of throwing.
        assertNull(offline.execute(null));

        StatsServerStandIn server = new StatsServerStandIn(port);
        // The server takes the same port only now, so only the restored operation can reach it.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try
        {
            // Both factory paths build the web operation: from an event, or from the saved
            // parameters that restoreOperations passes back.
            List<StatOperation> kept = new StatOperationFactory()
            {
                @Override
                protected StatOperation createOperation(Context c, StatsType t, StatEvent e, StatSettings s)
                {
                    return new RalvavanStatOperation(c, e, t, s);
                }

                @Override
                protected StatOperation createOperation(Context c, StatsType t, HashMap<String, Object> params)
                {
                    return new RalvavanStatOperation(c, t, params);
                }
            }.restoreOperations(context, StatsType.RALVAVAN);
            // Exactly one operation was kept, the one that failed above.
            assertEquals(1, kept.size());
            assertEquals(true, kept.get(0).execute(null));

            List<StatsServerStandIn.Received> received = server.getReceived();
            assertEquals(1, received.size());
            // The received body is JSON; its short keys hold the event type, issue id, page id and
            // platform.
            Map<String, Object> data = new Gson().fromJson(received.get(0).data, Map.class);
            assertEquals("readPage", data.get("t"));
            assertEquals("issue-7", data.get("i"));
            assertEquals("mag-12-3", data.get("p"));
            assertEquals("android", data.get("os"));
            // sent once: nothing is kept any more
            assertEquals(0, new MatStatOperationFactory().restoreOperations(context, StatsType.RALVAVAN).size());
        }
        finally
        {
            // The server is stopped even when an assertion fails, so its port is freed.
            server.stop();
        }
    }
}
