/*
 * Handles incoming push messages for the kiosk. Each push is shown as a stacked notification
 * unless it is silent. When the push announces content and background download is allowed in
 * preferences, it also fetches the pushed issue and starts its zave download.
 * onPushNotificationReceived picks the route: testers and non-subscribers go straight to
 * downloadIssueData, while subscribers go through startDownloadInBackground. That path may connect
 * the KioskKitController first and park the push in _pendingDownloads until onLoginCompleted
 * drains it. downloadIssueData asks the controller for the issue and its principal source, then
 * downloadZave picks a source, records its hash and version and queues the download. The public
 * static fields are read throughout these steps and are set from outside this class.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.PushNotificationListener;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.notifications.NotificationStackWrapper;
import com.ralvavan.utils.notifications.NotificationStoredData;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One instance is both the push listener and, while queued pushes wait for login, a
 * KioskKitController listener; the pending list and controller reference belong to that instance.
 */
public class PushReceiver implements KioskKitControllerListener, PushNotificationListener {

	private static final String LOG_TAG = PushReceiver.class.getSimpleName();

    // The activity that the push and download notifications open: the app sets it.
    public static Class<?> NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = null;
    /**
     * The large-icon resource for notifications and the icon for download tasks; startNotification
     * skips the large icon when this resource decodes to no bitmap.
     */
    public static int NOTIFICATION_ICON = 0;
    public static int NOTIFICATION_ICON_SMALL = 0;
    public static String NOTIFICATION_APP_NAME;

    /**
     * When set, downloadZave registers it as the zave download listener; sIssuesController is used
     * only when this one is null.
     */
    public static IssueController sIssueController;
    public static IssuesController sIssuesController;
    /**
     * When set, getTaskInfoDownloader uses it to build the download task instead of its default.
     */
    public static TaskInfoPushFactory sTaskInfoFactory;
    public static boolean USE_LEGACY_ZAVE_ID = true;

    /**
     * Intent extras read by the launcher activity: the issue and title ids, a received flag and a
     * random id made per intent.
     */
    public final static String EXTRA_PUSH_ISSUE = "extra_push_issue";
    public final static String EXTRA_PUSH_TITLE = "extra_push_title";
    public final static String EXTRA_PUSH_RECEIVED = "extra_push_received";
    public final static String EXTRA_PUSH_ID = "extra_push_id";

    /**
     * Preference key and file for the background download switch, shared by the two static
     * accessors below.
     */
    private static final String KEY_ALLOW_DOWNLOAD_IN_BACKGROUND = "AllowDownloadInBackground";
    private static final String PUSH_PREF = "PushNotificationPreferences";

	private Context _context;
	/**
	 * Pushes waiting for the controller to log in: filled by startDownloadInBackground, replayed
	 * by onLoginCompleted and pruned per issue by removePendingDownload.
	 */
	private List<PushData> _pendingDownloads; 
	/**
	 * When null, downloadZave uses the principal source from the request instead of asking
	 * IssueController for the best source.
	 */
	public static PushReceiverDownloadParams sDownloadParams;

	/**
	 * Reassigned from the singleton on each download call; removePendingDownload calls it, so one
	 * of those calls must have run first.
	 */
	private KioskKitController _kioskKitController;

	public PushReceiver(Context context) {
		this._context = context;
		this._pendingDownloads = new ArrayList<PushData>();
	}

	@Override
	public void onPushNotificationReceived(final PushData pushData) {

		// A push without content-available, or with background downloads turned off, is only shown
		// as a notification and nothing is downloaded.
		if (pushData.isContentAvailable() && isDownloadInBackgroundAllowed(_context)) {

			// send notification if needed
			if (!isSilentPush(pushData)) {
				// A silent push, with neither message nor issue name, downloads without showing
				// anything.
				startNotification(pushData);
			}

			// Testers skip the subscriber route and always fetch directly.
			if (ConnectionHelper.getInstance(_context).isTester()) {
				// directly download if tester
				downloadIssueData(pushData);
			} else {
				// Subscriber pushes may first need the controller to connect, so they take the
				// queued path; other pushes fetch at once.
				if (pushData.isSubscriber()) {
					// download in background as subscriber
					startDownloadInBackground(pushData);
				} else {
					// directly download if special issue
					downloadIssueData(pushData);
				}
			}
		} else {
			startNotification(pushData);
		}

	}

	/**
	 * Builds a notification from the push and posts it to one of two stacks, new content or
	 * alerts, chosen by the content-available flag. With no launcher class set, the intent handed
	 * to the stack is null.
	 */
	public void startNotification(PushData pushData) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				_context);

		Bitmap bitmap = null;

		bitmap = BitmapFactory.decodeResource(_context.getResources(),
				NOTIFICATION_ICON);

		if (bitmap != null) {
			mBuilder.setLargeIcon(bitmap);
		}

		mBuilder.setSmallIcon(NOTIFICATION_ICON_SMALL);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle(NOTIFICATION_APP_NAME);
		mBuilder.setContentText(pushData.getMessage());
		mBuilder.setTicker(pushData.getMessage());

		// Vibration is set only when the permission is held; the pattern waits 0 ms, vibrates 500,
		// pauses 250 and vibrates 500.
		if (_context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
			mBuilder.setVibrate(new long[] {0, 500, 250, 500});
		}

		// The app sets the launcher class that its notifications open, as the download's task
		// info in getTaskInfoDownloader needs it too.
		Intent intent = NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null
				? new Intent(_context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS) : null;

		if (NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null) {
			intent.putExtra(EXTRA_PUSH_RECEIVED, true);
			intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // If activity
																// already
																// opened, don't
																// create it
																// again
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // close the
																// activities
																// above it

			String titleId = pushData.getTitleId();
			String issueId = pushData.getIssueId();
			// Both ids must be non-empty to point the activity at an issue; with either missing it
			// gets only the received flag and the id.
			if (!TextUtils.isEmpty(titleId) && !TextUtils.isEmpty(issueId)) {
				intent.putExtra(EXTRA_PUSH_TITLE, titleId);
				intent.putExtra(EXTRA_PUSH_ISSUE, issueId);
			}

		}

		// Today's date in the short local format followed by " - ", handed to the stack along with
		// the message line.
		String dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + " - ";

		// The issue name wins; the raw message is used only when the name is null or empty.
		String message = StringUtils.firstNonNullOrEmpty(pushData.getIssueName(), pushData.getMessage());

		// Store in different slots according to 'content-available' or not flag.
		if (pushData.isContentAvailable() == true) {
			NotificationStoredData data = NotificationStackWrapper.loadDisplayedNotifications(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT);
			// The count includes this notification: with two already shown the total is 3,
			// "-number-" becomes 3, and the title switches from the app name to that text.
			int totalNotifications = data.getNotificationCount() + 1;
			String contentText = _context.getString(R.string.push_new_issues).replace("-number-", String.valueOf(totalNotifications));
			// Apply contentText into mBuilder's title if there's more than one
			// notification.
			if (totalNotifications > 1) {
				mBuilder.setContentTitle(contentText);
			}

			NotificationStackWrapper.postStackedNotification(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT, mBuilder,
					NOTIFICATION_ICON, contentText, dateFormat, message, NOTIFICATION_APP_NAME, intent, null);
		} else {
			NotificationStoredData data = NotificationStackWrapper.loadDisplayedNotifications(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_ALERT);
			// Same counting as the content stack, kept separately in the alert channel, so each
			// stack numbers only its own pushes.
			int totalNotifications = data.getNotificationCount() + 1;
			String contentText = _context.getString(R.string.push_new_alerts).replace("-number-", String.valueOf(totalNotifications));
			// Apply contentText into mBuilder's title if there's more than one
			// notification.
			if (totalNotifications > 1) {
				mBuilder.setContentTitle(contentText);
			}
			NotificationStackWrapper.postStackedNotification(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_ALERT, mBuilder, NOTIFICATION_ICON,
					contentText, dateFormat, message, NOTIFICATION_APP_NAME, intent, null);
		}
	}

	/**
	 * Acts only when the controller reports it was already initialized. A connected controller
	 * downloads at once. Otherwise the push is queued, statics are set up and this receiver is
	 * registered before connect, so onLoginCompleted can replay the queue.
	 */
	public void startDownloadInBackground(final PushData pushData) {

		this._kioskKitController = KioskKitController.getInstance(this._context);
		this._kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
			@Override
			public void onKioskKitInitialized(boolean isAlreadyInitialized) {

				if (isAlreadyInitialized) {

					if (PushReceiver.this._kioskKitController.isConnected()) {
						downloadIssueData(pushData);
					} else {
						PushReceiver.this._pendingDownloads.add(pushData);

						// init kiosk kit
						initControllers();
						PushReceiver.this._kioskKitController.addKioskKitControllerListener(PushReceiver.this);
						PushReceiver.this._kioskKitController.connect();
					}

				}
			}
		});

	}

	/**
	 * Written with apply(), so the disk write is asynchronous; isDownloadInBackgroundAllowed reads
	 * the same key.
	 */
	public static void allowDownloadInBackground(Context context, boolean allow) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, allow);
		editor.apply();
	}

	public static boolean isDownloadInBackgroundAllowed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE);
		// Defaults to true, so background downloads are on until allowDownloadInBackground(false)
		// is called.
		return preferences.getBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, true);
	}

	/**
	 * Sets process-wide statics before connecting: multi-part access on and the cover cache path
	 * built from an empty file name.
	 */
	private void initControllers() {

		// init kiosk kit
		KioskKitController.initHandler();
		KioskKitController.MULTI_PART_ACCESS = true;

		// set cover cache directory
		ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.buildCoverFilePath(_context, "");

	}

	/**
	 * Replays every queued push; entries leave the list only when downloadZave reaches
	 * removePendingDownload for their issue.
	 */
	@Override
	public void onLoginCompleted(KioskKitController kioskKitController) {
		// download every pending
		for (PushData pushData : this._pendingDownloads) {
			downloadIssueData(pushData);
		}
	}

	/**
	 * Queued pushes stay in _pendingDownloads after a failed login.
	 */
	@Override
	public void onLoginFailed(KioskKitController kioskKitController, ConnectionError connectionError) {
		// nothing, download background is canceled
	}

	@Override
	public void onIssueListUpdated(KioskKitController kioskKitController) {
		// nothing
	}

	/**
	 * Sends the request whatever isAlreadyInitialized says, unlike startDownloadInBackground. On a
	 * NoError reply it loads the thumbnail, and it starts the zave only when both issue and source
	 * came back.
	 */
	private void downloadIssueData(final PushData pushData) {
		this._kioskKitController = KioskKitController.getInstance(_context);
		this._kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
			@Override
			public void onKioskKitInitialized(boolean isAlreadyInitialized) {
				// request principal source
				PushReceiver.this._kioskKitController.requestIssueAndSource(pushData.getIssueId(), pushData.getTitleId(),
						new KioskKitIssueAndSourceListener() {

							@Override
							public void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError connectionError) {

								if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
									downloadIssueCoverThumbnail(issue);

									if (issue != null && source != null) {
										downloadZave(pushData, issue, source);
									}
								}
							}
						});
			}
		});

	}

	/**
	 * Loads the square 50 dp cover for the issue through an AsyncImageView that is never attached
	 * to a layout.
	 */
	private void downloadIssueCoverThumbnail(Issue issue) {

		// Issue thumbnail
		final int coverDimension = Pixels.convertDipsToPixels(_context, 50);
		final Point coverSize = new Point(coverDimension, coverDimension);
		final String url = CoverManager.getInstance(_context).getCoverURL(issue, coverSize);

		AsyncImageView coverView = new AsyncImageView(_context);
		coverView.setUrl(url);
		coverView.reload();
	}

	/**
	 * Checks the issue id, then the zave id built from the issue and the chosen source, and
	 * fetches only when neither is downloaded. The pending entry for the issue is removed whether
	 * or not a download starts.
	 */
	private void downloadZave(final PushData pushData, final Issue issue, SourceInfo principalSource) {

		// verify if zave is already downloaded
		ZaveDownloadManager zaveDownloader = ZaveDownloadManager.getInstance(_context);

		if (!zaveDownloader.isDownloaded(issue.getId())) {

			// get best source
			Source bestSource = null;
			// Best-source selection uses the app's preferred type and format; without params the
			// principal source from the request is wrapped as is.
			if (sDownloadParams != null) {
				bestSource = IssueController.getBestSource(_context,
						new IssueKiosk(issue),
						sDownloadParams.getSourceType(),
						sDownloadParams.getSourceFormat());
			} else {
				bestSource = new Source(issue, principalSource);
			}

			// save source hash
			if (!TextUtils.isEmpty(bestSource.getHash())) {
				SettingsManager.addIssueHash(_context, issue.getId(), bestSource.getId(), bestSource.getHash());
			}

			// let the issue controller listen to the download
			if (sIssueController != null)
				zaveDownloader.addListener(sIssueController);
			else if (sIssuesController != null)
				zaveDownloader.addListener(sIssuesController);

			// download zave
			final String zaveId = IssueController.getZaveId(issue, bestSource.getId());

			// save the version number of the chosen source
			IssueController.saveLastVersionNumber(_context, issue, bestSource);

			if (!zaveDownloader.isDownloaded(zaveId)) {
				final TaskInfo taskDownloader = getTaskInfoDownloader(_context, issue,
						bestSource.getType() == SourceInfo.SourceType.PREVIEW);
				if (!isSilentPush(pushData)) {
					// Non-silent pushes already showed their own notification, so the success
					// texts are blanked; silent pushes keep the task's own success texts.
					taskDownloader.setSuccess("", "", null, "", "", "");// set the successMessage to ""
				}

				// Tracking data attached to the download: the issue id and the chosen source id.
				Map<String, Object> trackingParams = new HashMap<String, Object>();
				trackingParams.put("IssueId", issue.getId());
				trackingParams.put("SourceId", bestSource.getId());

				// check if single or multi part type
				final ZaveType zaveType = bestSource.getKind() == SourceInfo.SourceKind.MULTI_PART ? ZaveType.MULTIPART : ZaveType.SINGLEPART;

				zaveDownloader.getZave(_context, zaveId, bestSource.getUrl(), taskDownloader, zaveType, null, null, bestSource.getParts(),
						trackingParams);
			}
		}

		removePendingDownload(issue.getId());
	}

	/**
	 * The factory wins when set. Otherwise a default task is built with the issue id as task id,
	 * the same launcher intent in both intent slots, and texts from resources and the issue name.
	 */
	private static TaskInfo getTaskInfoDownloader(Context context, Issue issue, boolean isPreview) {
		TaskInfo taskInfo;

		if (sTaskInfoFactory != null) {
			taskInfo = sTaskInfoFactory.getTaskInfo(new IssueKiosk(issue), context);
		} else {
			int notificationIcon = NOTIFICATION_ICON;
			int coverSize = Pixels.convertDipsToPixels(context, 50);
			String idTask = issue.getId();
			Point sizeIcon = new Point(coverSize, coverSize);

			String iconUrl = CoverManager.getInstance(context).getCoverURL(issue, sizeIcon);
			String cacheIconId = CoverManager.getInstance(context).getCoverID(issue,
					sizeIcon);
			AsyncImageView.getBitmapIdentifier(iconUrl, cacheIconId,
					CoverManager.buildRightBottomShadowImageProcessor(context, Pixels.convertDipsToPixels(context, 6)));

			// Opens the launcher activity on the pushed issue.
			Intent launchintent = NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null
					? new Intent(context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS) : new Intent();
			launchintent.putExtra(EXTRA_PUSH_RECEIVED, true);
			launchintent.putExtra(PushReceiver.EXTRA_PUSH_ID, UUID.randomUUID().toString());
			launchintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // If
																	// activity
																	// already
																	// opened,
																	// don't
																	// create it
																	// again
			launchintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // close the
																	// activities
																	// above it

			launchintent.putExtra(EXTRA_PUSH_TITLE, issue.getTitle().getId());
			launchintent.putExtra(EXTRA_PUSH_ISSUE, issue.getId());

			final String title = context.getString(R.string.afdpkw_notif_persistent_title);
			final String issueTitle = issue.getName();
			final String progressMessage = issue.getName();
			// Preview downloads get their own success text; the failure texts do not depend on the
			// source type.
			final String successMessage = context.getString(isPreview ? R.string.afdpkw_notif_preview_success_txt : R.string.afdpkw_notif_success_txt);
			final String successMessage2 = issue.getName();
			final String failureMessage = context.getString(R.string.afdpkw_notif_failed_txt);
			final String failureMessage2 = issue.getName();
			final String failureMessage3 = context.getString(R.string.afdpkw_notif_failed_txt);

			taskInfo = new TaskInfo(idTask, notificationIcon, null, null, launchintent, launchintent, null, title, issueTitle, progressMessage, successMessage,
					successMessage2, failureMessage, failureMessage2, failureMessage3);
		}

		return taskInfo;
	}

	/**
	 * Drops every queued push for the issue, skipping null entries and ones without an issue id.
	 * Once the list is empty it unregisters this receiver, which also happens after direct
	 * downloads that never queued anything.
	 */
	private void removePendingDownload(String issueId) {
		Iterator<PushData> it = this._pendingDownloads.iterator();
		while (it.hasNext()) {
			PushData pushData = it.next();
			if (pushData != null && pushData.getIssueId() != null) {
				// issueId must be non-null here, as contentEquals is called on it.
				if (issueId.contentEquals(pushData.getIssueId())) {
					it.remove();
				}
			}

		}

		if (this._pendingDownloads.isEmpty()) {
			this._kioskKitController.removeKioskKitControllerListener(this);
		}
	}

    /**
     * A push counts as silent only when both message and issue name are null or empty.
     */
    private boolean isSilentPush(PushData pushData) {
        return (TextUtils.isEmpty(pushData.getMessage()) && TextUtils.isEmpty(pushData.getIssueName()));
    }


	@Override
	public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {
		// nothing
	}

	@Override
	public void onError(KioskKitController kioskKitController, ConnectionError connectionError) {
		// nothing
	}

	@Override
	public void canRemoveDataForIssue(List<Issue> listOfIssue) {
		// nothing
	}

	/**
	 * Holds the source type and format that downloadZave passes to IssueController.getBestSource
	 * when sDownloadParams is set.
	 */
	public static class PushReceiverDownloadParams {

		SourceType sourceType = SourceType.CONTENT;
		SourceFormatType sourceFormat = SourceFormatType.UNKNOW;

		public PushReceiverDownloadParams(SourceType sourceType, SourceFormatType sourceFormat) {
			this.sourceType = sourceType;
			this.sourceFormat = sourceFormat;
		}

		public SourceType getSourceType() {
			return sourceType;
		}

		public void setSourceType(SourceType sourceType) {
			this.sourceType = sourceType;
		}

		public SourceFormatType getSourceFormat() {
			return sourceFormat;
		}

		public void setSourceFormat(SourceFormatType sourceFormat) {
			this.sourceFormat = sourceFormat;
		}
	}
}
