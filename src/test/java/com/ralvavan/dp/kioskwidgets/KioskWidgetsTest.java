package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskStoreFixture;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.view.issuepager.FourIssuesItem;
import com.ralvavan.dp.kioskwidgets.view.issuepager.IssuePagerAdapter;
import com.ralvavan.dp.kioskwidgets.view.issuepager.IssuePagerListener;
import com.ralvavan.dp.kioskwidgets.view.issuepager.IssuePagerViewAttributesSet;
import com.ralvavan.example.kiosk.ExampleIssueController;
import com.ralvavan.example.kiosk.ExampleSettingsFragment;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kiosk widgets as the example app joins them, apart from the example's own run (KioskExampleTest).
 */
@RunWith(RobolectricTestRunner.class)
public class KioskWidgetsTest
{
    private KioskStoreFixture store;

    private FragmentActivity activity;

    private ExampleIssueController issues;

    private final List<String> dialogs = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        // Storage starts mounted; one test switches it to removed part way through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        this.activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The activity is the context, so the singletons rebuilt by the fixture hold this
        // activity.
        this.store = KioskStoreFixture.start(this.activity);
        this.issues = new ExampleIssueController(this.activity);
        // Only the title is kept, so a test can compare the exact order of the dialogs shown.
        this.issues.setKioskDialogListener(new KioskDialogListener()
        {
            @Override
            public void onShowInfoDialog(int iconId, String title, String message, DialogUtils.SimpleQuestionListener listener)
            {
                dialogs.add(title);
            }
        });
    }

    @After
    public void tearDown()
    {
        this.store.stop();
    }

    /**
     * An issue "i1" with sources given as id, type, density, size, diagonal.
     */
    private static IssueKiosk kiosk(String[]... sources)
    {
        Issue issue = new Issue();
        issue.setId("i1");
        issue.setName("Spring issue");
        List<Source> list = new ArrayList<Source>();
        for (String[] spec : sources)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", spec[0]);
            map.put("type", spec[1]);
            map.put("screenDensity", spec[2]);
            map.put("screenSize", spec[3]);
            map.put("diagonal", Integer.valueOf(spec[4]));
            map.put("url", "http://localhost/" + spec[0]);
            list.add(new Source(issue, new SourceInfo(map, null, null)));
        }
        issue.setSources(list);
        return new IssueKiosk(issue);
    }

    /**
     * Same shapes as the fixture catalogue's hdpi, mdpi and preview sources, with ids starting
     * "s-".
     */
    private static final String[] HDPI = {"s-hdpi", "CONTENT", "hdpi", "large", "10"};

    private static final String[] MDPI = {"s-mdpi", "CONTENT", "mdpi", "normal", "4"};

    private static final String[] PREVIEW = {"s-preview", "PREVIEW", "mdpi", "normal", "4"};

    @Test
    public void bestSourceIsTheOneMadeForThisDevice()
    {
        // Robolectric's default device: mdpi, normal screen
        IssueKiosk kiosk = kiosk(HDPI, MDPI, PREVIEW);
        assertEquals("s-mdpi", IssueController.getBestSource(this.activity, kiosk, SourceInfo.SourceType.CONTENT).getId());
        assertEquals("s-preview", IssueController.getBestSource(this.activity, kiosk, SourceInfo.SourceType.PREVIEW).getId());
        // With no PREVIEW source the result is null; the mdpi content source is not used instead.
        assertNull(IssueController.getBestSource(this.activity, kiosk(HDPI, MDPI), SourceInfo.SourceType.PREVIEW));
    }

    @Test
    public void downloadWithoutNetworkOrStorageShowsTheMatchingDialog()
    {
        ConnectivityManager connectivity = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device has no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        this.issues.download(this.activity, kiosk(MDPI), "s-mdpi");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Network is still off here, yet the list below gets only "Error" for this call, so
        // missing storage is reported before missing network.
        this.issues.download(this.activity, kiosk(MDPI), "s-mdpi");
        assertEquals(Arrays.asList("No connection", "Error"), this.dialogs);
        // The zave id joins issue i1 and source s-mdpi; neither refused download may leave a task
        // behind.
        assertNull(ZaveDownloadManager.getInstance(this.activity).getTaskFromZaveId("_i1_s-mdpi"));
    }

    @Test
    public void deleteRemovesTheDownloadedFiles() throws Exception
    {
        IssueKiosk kiosk = kiosk(MDPI);
        // Fakes a finished download: the final folder with a documentInfo.xml and the source
        // flagged as downloaded.
        File folder = new File(ZaveDownloadManager.getInstance(this.activity).getFinalDestPath("_i1_s-mdpi"));
        folder.mkdirs();
        new File(folder, "documentInfo.xml").createNewFile();
        kiosk.getSourceKiosk("s-mdpi").setDownloaded(true);
        final boolean[] deleted = {false};
        this.issues.deleteZave(kiosk, "s-mdpi", new IssueController.OnDeletedListener()
        {
            @Override
            public void onDeleted()
            {
                deleted[0] = true;
            }
        });
        // Deletion ends in the listener, so the test waits for it before checking the folder and
        // the flag.
        KioskStoreFixture.waitFor(() -> deleted[0]);
        assertFalse(folder.exists());
        assertFalse(kiosk.getSourceKiosk("s-mdpi").isDownloaded());
    }

    @Test
    public void settingsShowTheMenuThenTheSelectedPanel() throws Exception
    {
        this.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExampleSettingsFragment()).commitNow();
        // Also runs any transaction queued while the fragment was being added.
        this.activity.getSupportFragmentManager().executePendingTransactions();
        // The panel found by id is a container, so the list is searched for inside it.
        ListView menu = findList(this.activity.findViewById(R.id.settings_menu_fragment_menu_panel));
        // under 600dp the menu starts with its header row
        assertEquals(2, menu.getAdapter().getCount());
        // Position 1 is the first row after the header row.
        menu.performItemClick(null, 1, 1);
        this.activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(this.activity.getSupportFragmentManager().findFragmentByTag("contentFragmentTag") instanceof ExampleSettingsFragment.PushSettings);
    }

    /**
     * Depth-first search in child order; returns the view itself when it is a list, the first list
     * found below it, or null when there is none.
     */
    private static ListView findList(View view)
    {
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null)
                {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void pushSettingsRegisterAndUnregisterAtTheStore() throws Exception
    {
        PushController push = PushController.getInstance(this.activity);
        String user = ConnectionHelper.getInstance(this.activity).getDeviceUUID();
        push.subscribeToNotifications(Arrays.asList("t1"));
        KioskStoreFixture.waitFor(() -> push.isSubscribedToNotifications(this.activity));
        // With one subscribed title the recorded "titles" value is just "t1".
        assertEquals("t1", this.store.server.getPushRegistration(user).get("titles"));
        push.unsubscribeToNotification();
        KioskStoreFixture.waitFor(() -> !push.isSubscribedToNotifications(this.activity));
        assertNull(this.store.server.getPushRegistration(user));
        assertFalse(push.isSubscribedToDownloadInBackground(this.activity));
    }

    @Test
    public void issuePagerShowsFourIssuesAPageAndTellsTheSelectedOne()
    {
        List<IssueKiosk> all = new ArrayList<IssueKiosk>();
        for (int i = 1; i <= 5; i++)
        {
            // Each issue is built with the same helper, so its id and name are overwritten to make
            // the five issues distinct.
            IssueKiosk issue = kiosk(MDPI);
            issue.setId("i" + i);
            issue.setName("Issue " + i);
            all.add(issue);
        }
        // Four issues on the first page and the fifth alone on the second, giving two pages.
        IssuePagerAdapter adapter = new IssuePagerAdapter(this.activity, Arrays.asList(new FourIssuesItem(all.subList(0, 4)), new FourIssuesItem(all.subList(4, 5))), new IssuePagerViewAttributesSet(60, 80));
        final List<String> selected = new ArrayList<String>();
        adapter.addRootActionListeners(Arrays.<IssuePagerListener>asList(new IssuePagerListener()
        {
            @Override
            public void onIssueSelected(IssueKiosk issue)
            {
                selected.add(issue.getId());
            }
        }));
        ViewPager pager = new ViewPager(this.activity);
        assertEquals(2, adapter.getCount());
        // Page 1 is the second page, which holds only "Issue 5".
        View page = (View) adapter.instantiateItem((View) pager, 1);
        View first = page.findViewById(R.id.afdpkw_issue_pager_cell_1);
        assertEquals("Issue 5", ((TextView) first.findViewById(R.id.afdpkw_issue_pager_cell_name)).getText().toString());
        // The second cell has no issue on this page and is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.afdpkw_issue_pager_cell_2).getVisibility());
        first.performClick();
        // Clicking the first cell reports its issue, i5, to the listeners added to the adapter.
        assertEquals(Arrays.asList("i5"), selected);
    }
}
