package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KioskKitControllerTest
{
    private Context context;

    private KioskStoreFixture store;

    private KioskKitController controller;

    @Before
    public void setUp() throws Exception
    {
        this.context = RuntimeEnvironment.getApplication();
        // start resets the kiosk singletons, so it must run before getInstance below; otherwise
        // the controller would be the one from the previous test, still holding that test's
        // context and server URL.
        this.store = KioskStoreFixture.start(this.context);
        this.controller = KioskKitController.getInstance(this.context);
    }

    @After
    public void tearDown()
    {
        this.store.stop();
    }

    /**
     * Waits for the two issues of the catalogue (i1 and i2) and for all three sources of i1 (hdpi,
     * mdpi and preview). Checking only the issue count could let a test read an issue whose
     * sources are not stored yet.
     */
    private void login() throws Exception
    {
        this.controller.connect();
        // the issues are stored before their sources
        KioskStoreFixture.waitFor(() -> this.controller.getAllIssues().size() == 2
                && this.controller.getIssue("i1").getForeignSources().size() == 3
                && !this.controller.getIssue("i2").getForeignSources().isEmpty());
    }

    @Test
    public void loginStoresTitlesAndIssuesWithTheirSources() throws Exception
    {
        login();
        assertTrue(this.controller.isConnected());
        // Title t1 is stored with its name and type from the fixture's catalogue.
        assertEquals("Daily News", this.controller.getTitleWithId("t1").getName());
        assertEquals("magazine", this.controller.getTitleWithId("t1").getType());
        Issue free = this.controller.getIssue("i1");
        assertEquals("Spring issue", free.getName());
        assertEquals(3, free.getForeignSources().size());
        // the sold issue is listed without the URL of its content, which the user may not download yet
        Source sold = this.controller.getIssue("i2").getForeignSources().iterator().next();
        assertEquals("", sold.getUrl());
        assertFalse(this.controller.getIssue("i2").isAcquired());
    }

    @Test
    public void searchGivesTheMatchingIssuesToTheSearchListeners() throws Exception
    {
        login();
        // Null until the listener is called; waitFor polls for the value set inside the anonymous
        // listener.
        final AtomicReference<List<Issue>> found = new AtomicReference<List<Issue>>();
        this.controller.addKioskKitSearchIssuesListener(new KioskKitSearchIssuesListener()
        {
            @Override
            public void onIssuesWithSearchTermRetrieved(ArrayList<Issue> issues, String searchTerm, ConnectionError error)
            {
                found.set(issues);
            }
        });
        // The term is in capitals, yet the test expects "Summer issue" (i2) to match and "Spring
        // issue" (i1) not to, so matching must ignore case.
        this.controller.requestIssuesWithSearchTerm("SUMMER");
        KioskStoreFixture.waitFor(() -> found.get() != null);
        assertEquals(1, found.get().size());
        assertEquals("i2", found.get().get(0).getId());
    }

    @Test
    public void issueComesWithTheBestSourceForThisDevice() throws Exception
    {
        login();
        final AtomicReference<SourceInfo> best = new AtomicReference<SourceInfo>();
        this.controller.requestIssueAndSource("i1", "t1", new KioskKitIssueAndSourceListener()
        {
            @Override
            public void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error)
            {
                best.set(source);
            }
        });
        KioskStoreFixture.waitFor(() -> best.get() != null);
        // Robolectric's default device is mdpi with a normal screen
        assertEquals("s1-mdpi", best.get().getId());
        // The catalogue gives the source url as the relative "i1-mdpi", and the controller hands
        // back a URL ending in "/files/i1-mdpi".
        assertTrue(best.get().getUrl().endsWith("/files/i1-mdpi"));
    }

    /** A server that answers HTTP 200 with an empty body gives the listener a network error. */
    @Test
    public void emptyAnswerOfTheServerIsANetworkError() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // when building the server URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 200 status with no response body.
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        ConnectionHelper.getInstance(this.context).setServerURL("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        final AtomicReference<ConnectionError> failed = new AtomicReference<ConnectionError>();
        this.controller.requestIssueAndSource("i1", "t1", (issue, source, error) -> failed.set(error));
        // The finally block stops this server even when waitFor times out and throws.
        try
        {
            KioskStoreFixture.waitFor(() -> failed.get() != null);
        }
        finally
        {
            empty.stop(0);
        }
        assertEquals(ConnectionErrorType.NetworkError, failed.get().getType());
    }

    @Test
    public void schemaUpgradeDropsAndRecreatesTheTables() throws Exception
    {
        login();
        // A second data controller on the same context opens the database that login has filled,
        // so i1 is found before the upgrade.
        KioskKitDataController data = new KioskKitDataController(this.context);
        assertNotNull(data.getIssueDao().getDao().queryForId("i1"));
        // Upgrading from version 33 to 34 must empty the Issue and Title tables and leave all
        // seven tables listed below in place again.
        data.onUpgrade(data.getWritableDatabase(), data.getConnectionSource(), 33, 34);
        assertEquals(0, data.getIssueDao().getDao().countOf());
        assertEquals(0, data.getTitleDao().getDao().countOf());
        Cursor tables = data.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('Issue', 'Title', 'Source', 'Product', 'StoreModel', 'StoreElement', 'FeaturedItem')", null);
        assertEquals(7, tables.getCount());
        tables.close();
    }
}
