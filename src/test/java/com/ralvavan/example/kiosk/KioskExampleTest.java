/*
 * Runs the example kiosk app's pieces under Robolectric against a store fixture that is started
 * before and stopped after each test. The setup wires an ExampleIssueController to listeners that
 * copy every library update into a field and record each interface lock or unlock. The same setup
 * makes any info dialog fail the test. Tests wait on those fields with KioskStoreFixture.waitFor,
 * then check reader intents, download progress, purchase refusal and push notifications. Push
 * settings live in static fields on PushReceiver, so a test that changes them restores them.
 */
package com.ralvavan.example.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.KioskStoreFixture;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.stubs.push.PushStandIn;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.notifications.NotificationStackWrapper;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: a part of a kiosk app (ExampleIssueController, ExampleSettingsFragment) against the store
 * server stand-in. It shows the library, downloads an issue and opens it in the reader, has a purchase refused
 * by the billing stand-in and receives a push.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskExampleTest
{
    /**
     * A fresh fixture per test, created in setUp and stopped last in tearDown.
     */
    private KioskStoreFixture store;

    private FragmentActivity activity;

    private ExampleIssueController issues;

    /**
     * Replaced wholesale on each onIssuesUpdated call; tests poll its size to know that the login
     * has listed the store's issues.
     */
    private final List<IssueKiosk> library = new ArrayList<IssueKiosk>();

    /**
     * Every lock and unlock in call order, so a test can check that the most recent call unlocked
     * the interface.
     */
    private final List<Boolean> locks = new ArrayList<Boolean>();

    @Before
    public void setUp() throws Exception
    {
        // External storage is reported mounted before the fixture and controller are built, so
        // anything that checks it sees it as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        this.activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the app's activity is the one its push and download notifications open
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = this.activity.getClass();
        this.store = KioskStoreFixture.start(this.activity);
        this.issues = new ExampleIssueController(this.activity);
        this.issues.initialize(this.activity, new IssueController.IssueControllerListener()
        {
            @Override
            public void onIssuesUpdated(List<IssueKiosk> issueKiosks)
            {
                library.clear();
                library.addAll(issueKiosks);
            }

            @Override
            public void onIssuesErrorOccurred(ConnectionError connectionError)
            {
            }

            @Override
            public void onLockUserInterface(boolean lockUI)
            {
                locks.add(lockUI);
            }
        }, new KioskDialogListener()
        {
            @Override
            public void onShowInfoDialog(int iconId, String title, String message, DialogUtils.SimpleQuestionListener listener)
            {
                // Any info dialog fails the test with its title and message, so an unexpected
                // error cannot pass silently.
                throw new AssertionError(title + ": " + message);
            }
        });
        // onStart comes after initialize, and tearDown undoes them in reverse: onStop, then the
        // store stops.
        this.issues.onStart();
    }

    @After
    public void tearDown()
    {
        this.issues.onStop();
        this.store.stop();
    }

    @Test
    public void kioskAppShowsDownloadsReadsRefusesAPurchaseAndGetsAPush() throws Exception
    {
        // the library, as the store lists it after the login
        KioskStoreFixture.waitFor(() -> this.library.size() == 2);

        // the free issue downloads, then opens in the reader with the kiosk's extras
        this.issues.download(this.activity, this.issues.getIssueKiosk("i1"), "s1-mdpi");
        KioskStoreFixture.waitFor(() -> this.issues.getIssueKiosk("i1").getSourceKiosk("s1-mdpi").isDownloaded());
        this.issues.read(this.activity, this.issues.getIssueKiosk("i1"), "s1-mdpi", null);
        // The reader is started from a posted UI-thread runnable, so the test waits until the
        // shadow activity reports a started activity.
        KioskStoreFixture.waitFor(() -> shadowOf(this.activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(this.activity).getNextStartedActivity();
        // The unique zave id here is "_" + issue id + "_" + source id, "_i1_s1-mdpi" for issue i1
        // and source s1-mdpi, and the same string is expected as the reader's extra.
        String path = ZaveDownloadManager.getInstance(this.activity).getFinalDestPath("_i1_s1-mdpi");
        assertEquals(path, reader.getStringExtra("ExtraDocumentPath"));
        assertTrue(new File(path, "documentInfo.xml").exists());
        assertEquals("_i1_s1-mdpi", reader.getStringExtra(IReaderFactory.READER_EXTRA_UNIQUE_ZAVE_ID));
        // The issue options passed from the kiosk reach the reader as Serializable extras, so the
        // issue comes back as an IssueKiosk object.
        assertEquals("i1", ((IssueKiosk) reader.getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_ISSUE_DATA)).getId());
        assertTrue(reader.hasExtra(IReaderFactory.READER_EXTRA_OPTION_USER_DATA));

        // the sold issue: the billing stand-in answers unpaid, the interface is unlocked again
        this.issues.buy(this.activity, this.issues.getIssueKiosk("i2"));
        // Buying locks the interface and the refusal unlocks it, so the test needs at least two
        // recorded events with the last one false.
        KioskStoreFixture.waitFor(() -> this.locks.size() >= 2 && !this.locks.get(this.locks.size() - 1));
        assertFalse(KioskKitController.getInstance(this.activity).getIssue("i2").isAcquired());

        // push: subscribed at the store, then a push arrives as a stacked notification
        PushReceiver.NOTIFICATION_ICON_SMALL = android.R.drawable.stat_notify_sync;
        PushReceiver.NOTIFICATION_APP_NAME = "Example kiosk";
        PushController.getInstance(this.activity).initialize("example-sender");
        PushController.getInstance(this.activity).subscribeToNotification();
        // Subscription completes asynchronously at the store, so the push is only delivered once
        // the controller reports it.
        KioskStoreFixture.waitFor(() -> PushController.getInstance(this.activity).isSubscribedToNotifications(this.activity));
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("message", "The spring issue is out");
        payload.put("titleId", "t1");
        payload.put("issueId", "i1");
        PushStandIn.deliver(this.activity, payload);
        NotificationManager notifications = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert is looked up by the push alert id, and its text must be the payload's message.
        Notification alert = shadowOf(notifications).getNotification(NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_ALERT);
        assertEquals("The spring issue is out", alert.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadReportsItsProgressAsTheBytesArrive() throws Exception
    {
        // a one-part issue big enough for many reads
        byte[] pages = new byte[1 << 20];
        new Random(7).nextBytes(pages);
        // The issue part in the fixture's cache folder is overwritten before the download starts.
        Files.write(new File(this.activity.getCacheDir(), "store/i1-mdpi/pages.bin").toPath(), pages);
        final List<Integer> progress = new ArrayList<Integer>();
        KioskStoreFixture.waitFor(() -> this.library.size() == 2);
        // A new listener replaces the setUp one; from here on, updates record i1's progress only
        // while its source reports downloading.
        this.issues.setIssuesControllerListener(new IssueController.IssueControllerListener()
        {
            @Override
            public void onIssuesUpdated(List<IssueKiosk> issueKiosks)
            {
                SourceKiosk source = issues.getIssueKiosk("i1").getSourceKiosk("s1-mdpi");
                if (source.isDownloading())
                {
                    progress.add(source.getGlobalDownloadProgress());
                }
            }

            @Override
            public void onIssuesErrorOccurred(ConnectionError connectionError)
            {
            }

            @Override
            public void onLockUserInterface(boolean lockUI)
            {
            }
        });

        this.issues.download(this.activity, this.issues.getIssueKiosk("i1"), "s1-mdpi");
        KioskStoreFixture.waitFor(() -> this.issues.getIssueKiosk("i1").getSourceKiosk("s1-mdpi").isDownloaded());
        // The first update recorded while downloading must show 0 percent.
        assertEquals(Integer.valueOf(0), progress.get(0));
        // At least ten distinct values strictly between 0 and 100 show that progress was reported
        // during the transfer, not only at its ends.
        assertTrue(progress.toString(), progress.stream().filter(p -> p > 0 && p < 100).distinct().count() >= 10);
        // Progress may repeat but never goes down between successive updates.
        for (int i = 1; i < progress.size(); i++)
        {
            assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i));
        }
    }

    @Test
    public void contentPushDownloadsTheIssueInTheBackground() throws Exception
    {
        KioskStoreFixture.waitFor(() -> this.library.size() == 2);
        PushController.getInstance(this.activity).initialize("example-sender");
        PushController.getInstance(this.activity).subscribeToNotification();
        KioskStoreFixture.waitFor(() -> PushController.getInstance(this.activity).isSubscribedToNotifications(this.activity));

        Map<String, Object> payload = new HashMap<String, Object>();
        // The payload has no message, only "content-available" with a title and an issue, so the
        // expected effect is a download, not an alert.
        payload.put("content-available", true);
        payload.put("titleId", "t1");
        payload.put("issueId", "i1");
        PushStandIn.deliver(this.activity, payload);
        // Any source of i1 may be the one downloaded, so the wait accepts the first source that
        // finishes.
        KioskStoreFixture.waitFor(() -> this.issues.getIssueKiosk("i1").getSourcesKiosk().values().stream().anyMatch(SourceKiosk::isDownloaded));

        // the download's notification opens the app on the issue
        NotificationManager notifications = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pending intent of the first posted notification is unwrapped to the intent it would
        // send, which must target the launcher class set in setUp and carry issue "i1".
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(this.activity.getClass().getName(), opens.getComponent().getClassName());
        assertEquals("i1", opens.getStringExtra(PushReceiver.EXTRA_PUSH_ISSUE));
    }

    /** A push still posts its notification when the app has set no launcher activity. */
    @Test
    public void pushWithoutALauncherActivityStillShowsItsNotification() throws Exception
    {
        // The launcher class is a static field, so the finally block puts back setUp's value for
        // the tests that follow.
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = null;
        try
        {
            PushController.getInstance(this.activity).subscribeToNotification();
            KioskStoreFixture.waitFor(() -> PushController.getInstance(this.activity).isSubscribedToNotifications(this.activity));
            PushStandIn.deliver(this.activity, Collections.singletonMap("message", "The spring issue is out"));
            NotificationManager notifications = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification is posted even with no activity to open.
            assertEquals(1, shadowOf(notifications).size());
        }
        finally
        {
            PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = this.activity.getClass();
        }
    }

    /** Yes to the startup popup enables the push notifications and the download in background. */
    @Test
    public void yesToTheStartupPopupEnablesDownloadInBackground() throws Exception
    {
        KioskStoreFixture.waitFor(() -> this.library.size() == 2);
        PushController push = PushController.getInstance(this.activity);
        // a user who turned it off before (it is on by default)
        push.allowDownloadInBackground(false);
        push.displayEnableNotificationsPopup(this.activity, null);
        // Clicking the positive button of the most recent dialog stands for the user's yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KioskStoreFixture.waitFor(() -> push.isSubscribedToNotifications(this.activity));
        assertTrue(push.isSubscribedToDownloadInBackground(this.activity));
    }
}
