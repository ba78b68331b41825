/*
 * Keeps the kiosk's list of IssueKiosk wrappers and moves each issue source through download,
 * deletion, version check, purchase and reader launch. Reloads build fresh wrappers from
 * getIssues() on a background thread. bindIssue then sets each source's flags from
 * ZaveDownloadManager state, and the finished list is copied into _issuesList on the main thread
 * before listeners are told. Download callbacks find their issue and source again through the
 * issue and source IDs stored in the zave metadata, and update the same SourceKiosk flags.
 * Subclasses supply the issues, the download task info and the reader launch. onStart registers
 * the receivers and listeners; onStop removes the memory listener and the receivers.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReaderListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager.RestoreListener;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerProxy.SearchTaskRequestListener;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base that subclasses complete with getIssues, updateIssues, getTaskInfoDownloader and
 * onReaderCalled; it is also the listener for the kiosk kit controller, memory updates and zave
 * downloads.
 */
public abstract class IssueController extends KioskController implements KioskKitControllerListener, MemoryUpdateListener, ZaveDownloadManager.ZaveDownloadManagerListener {

	public static final String METADATAS_KEY_UNIQUE_ID = "ZaveId";
	/**
	 * Metadata keys attached to each download; every download callback reads the issue and source
	 * IDs back with these keys to find the SourceKiosk it must update.
	 */
	public static final String METADATAS_KEY_ISSUE_ID = "IssueId";
	public static final String METADATAS_KEY_SOURCE_ID = "SourceId";
	
	public static final String READER_EXTRA_ISSUE_DATA = IReaderFactory.READER_EXTRA_OPTION_ISSUE_DATA;
	public static final String READER_EXTRA_USER_DATA = IReaderFactory.READER_EXTRA_OPTION_USER_DATA;
	/**
	 * Keys under which startReader puts education, annotation, user and issue data into the reader
	 * options map.
	 */
	public static final String READER_EXTRA_ANNOTATION_DATA = "READER_EXTRA_ANNOTATION_DATA";
	public static final String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";

	protected static final String LOG_TAG = IssueController.class.getSimpleName();

    /**
     * Preference file and key that record whether the issue list has been loaded once; on the very
     * first load updateIssuesKioskFromDB only sets the flag and does not call
     * performIssuesUpdated.
     */
    protected static String APP_ISSUES_FIRST_LAUNCH_PREFS = "appIssuesFirstLaunchPrefs";
    protected static String APP_ISSUES_FIRST_LAUNCH_KEY = "appIssuesFirstLaunchKey";

    /**
     * When true, lookups and deletions also cover the legacy folder, where a zave is named by the
     * issue ID alone or with a -preview suffix instead of by getZaveId.
     */
    protected static boolean CHECK_LEGACY_FOLDER = true;

    protected boolean _isInitialized = false;

    /**
     * Copy-on-write lists, so listeners can be added or removed while a notify loop iterates over
     * them; each add method checks contains first, so each listener is held once.
     */
    protected CopyOnWriteArrayList<IssueControllerListener> _issuesControllerListener = new CopyOnWriteArrayList<IssueController.IssueControllerListener>();
	private CopyOnWriteArrayList<KioskKitReaderListener> readerListeners = new CopyOnWriteArrayList<KioskKitReaderListener>();

	/**
	 * The current issues; reloads clear and refill this same list on the main thread, so the
	 * reference returned by getIssueKioskList and passed to listeners shows later reloads.
	 */
	protected List<IssueKiosk> _issuesList;
	
	protected BroadcastReceiver _connectivityReceiver;
	protected BroadcastReceiver _sdCardReceiver;

	/**
	 * Whether each receiver is currently registered; onStart and unregisterBroadcastReceivers
	 * check these to avoid registering twice or unregistering a receiver that is not registered.
	 */
	protected boolean _registerSDCard;
	protected boolean _registerConnectivity;


	/**
	 * Starts with an empty list, so getIssueKiosk and listeners work before the first database
	 * load finishes.
	 */
	public IssueController(Context context){
		super(context);
		
		_issuesList = new ArrayList<IssueKiosk>();
	}
	
	/**
	 * Keeps the application context rather than the caller's. Loads issues from the database, and
	 * only once that list is in place runs the subclass's updateIssues on a background thread. The
	 * receiver flags and references are then reset, so the next onStart registers afresh.
	 */
	public void initialize(Context context, IssueControllerListener issueControllerListener, KioskDialogListener kioskDialogListener) {
		this._context = context.getApplicationContext();
		_isInitialized = false;
		
		setIssuesControllerListener(issueControllerListener);

        setKioskDialogListener(kioskDialogListener);

		updateIssuesKioskFromDB( new OnIssuesUpdated() {
            @Override
            public void onIssuesUpdated(List<IssueKiosk> issueKiosks) {
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... voids) {
                        updateIssues();
                        return null;
                    }
                }.execute();
            }
        } );

		_registerSDCard = false;
		_registerConnectivity = false;
		_connectivityReceiver = null;
		_sdCardReceiver = null;
	}
	
	/**
	 * Removes only an IssueControllerListener; the no-argument removeListeners detaches the memory
	 * listener instead.
	 */
	public void removeListeners(IssueControllerListener listener){
		if(_issuesControllerListener.contains(listener)){
			_issuesControllerListener.remove(listener);
		}
	}

	
	// BroadcastReceiver Management
	
	@Override
	public void onStart() {
		// Need to bind to sdcard
		if (!_registerSDCard) {
			// The receiver is created once and reused until unregisterBroadcastReceivers clears
			// the reference.
			if (_sdCardReceiver == null)
				_sdCardReceiver = new SdCardReceiver(this);

			if (!_registerSDCard) {
				_registerSDCard = true;
				// Media mount, unmount and eject broadcasts carry a file URI, so the filter only
				// matches them with the file data scheme added below.
				IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
				filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
				filter.addAction(Intent.ACTION_MEDIA_EJECT);
				filter.addDataScheme("file");
				// A registration failure is swallowed so that onStart still attaches the
				// controller listeners further down.
				try {
					_context.registerReceiver(_sdCardReceiver, filter);
				} catch (IllegalArgumentException e) {
					e.toString();
				}
			}
		}

		// Need to bind to connectivity change
		if (!_registerConnectivity) {
			// The flag is set before registering, so a failed attempt is not retried on the next
			// onStart.
			_registerConnectivity = true;
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				_context.registerReceiver(_connectivityReceiver, filter);
			} catch (IllegalArgumentException e) {
				e.toString();
			}
		}
		// Listen to controllers
		_kkController.addKioskKitControllerListener(this);

		// Memory updates trigger a full reload from the database; this is the only listener that
		// onStop detaches.
		MemoryController.getInstance(_context).addMemoryUpdateListener(this);

		// Bind underlying elements to the UI
		bindResources();
	}
	
	@Override
	public void onResume() {
		// nothing
	}
	
	@Override
	public void onPause() {
		// nothing
	}
	
	@Override
	public void onStop() {
		// Runs on every stop, so each onStart/onStop pair registers and unregisters the receivers
		// once.
		removeListeners();
		unregisterBroadcastReceivers();
	}
	
	public void removeListeners() {
		MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
	}

	/**
	 * A receiver is unregistered only if it exists and is flagged as registered. On success both
	 * the flag and the reference are cleared, so the next onStart builds and registers a new one;
	 * if unregistering throws, the flag stays set.
	 */
	protected void unregisterBroadcastReceivers() {
		if (_sdCardReceiver != null && _registerSDCard) {
			try {
				_context.unregisterReceiver(_sdCardReceiver);
				_registerSDCard = false;
				_sdCardReceiver = null;

			} catch (IllegalArgumentException e) {
				e.toString();
			}
		}

		if (_connectivityReceiver != null && _registerConnectivity) {
			try {
				_context.unregisterReceiver(_connectivityReceiver);
				_registerConnectivity = false;
				_connectivityReceiver = null;

			} catch (IllegalArgumentException e) {
				e.toString();
			}
		}
	}
	
	
	// ---------------------------------- IssueKiosk refresh ---------------------------------- //

	/**
	 * Retrieve all issues from DB to update the current list
	 * according to it and performs listeners calls.
	 * 
	 * @see IssueControllerListener
	 */
	public void updateIssuesKioskFromDB(){
        // Reload with no completion callback.
        updateIssuesKioskFromDB(null);
    }

    /**
     * Called on the main thread after _issuesList has been refilled, with _issuesList itself as
     * the argument.
     */
    public interface OnIssuesUpdated {
        void onIssuesUpdated(List<IssueKiosk> issueKiosks);
    }

    /**
     * Builds and binds the wrappers in doInBackground, then replaces the contents of _issuesList
     * in onPostExecute. Doing the swap there keeps every change to the list on the main thread.
     */
    protected void updateIssuesKioskFromDB(final OnIssuesUpdated listener) {
        new AsyncTask<Void, Void, Boolean>() {

            // Field of the task: doInBackground fills it and onPostExecute reads it, and AsyncTask
            // runs those two steps in that order.
            List<IssueKiosk> issueKiosks = new ArrayList<IssueKiosk>();

            @Override
            protected Boolean doInBackground(Void... params) {
                List<IssueKiosk> issuesKiosk = new ArrayList<IssueKiosk>();

                long t1 = SystemClock.uptimeMillis();
                List<Issue> issueList = getIssues();

                long t2 = SystemClock.uptimeMillis();

                // Each stored Issue becomes a new IssueKiosk, so flags on earlier wrappers are not
                // carried over; bindIssues rebuilds them from the download manager.
                for (Issue issueObject : issueList) {
                    issuesKiosk.add(new IssueKiosk(issueObject));
                }

                if (issuesKiosk.size() != 0) {
                    issueKiosks.addAll(issuesKiosk);
                }

                long t3 = SystemClock.uptimeMillis();

                // Binding queries ZaveDownloadManager for every source and runs here on the
                // background thread, before the list reaches the UI.
                bindIssues(issueKiosks);

                long t4 = SystemClock.uptimeMillis();

                new StringBuilder().append("updateIssuesKioskFromDB ").append(t4 - t1)
                        .append("ms (retreiving took ").append(t2 - t1).append("ms, creation took ").append(t3 - t2)
                        .append("ms,  binding took ").append(t4 - t3).append("ms)");

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                _issuesList.clear();
                _issuesList.addAll(issueKiosks);

                // On the first launch the counter reads 0, so listeners are not notified and the
                // counter is set to 1; every later reload notifies them. commit writes
                // synchronously.
                SharedPreferences sp = _context.getSharedPreferences(APP_ISSUES_FIRST_LAUNCH_PREFS, Context.MODE_PRIVATE);
                int launchedBefore = sp.getInt(APP_ISSUES_FIRST_LAUNCH_KEY, 0);
                if (launchedBefore > 0) {
                    performIssuesUpdated();
                } else {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt(APP_ISSUES_FIRST_LAUNCH_KEY, 1);
                    edit.commit();
                }

                // The optional callback runs after the listeners, on the first launch and on later
                // ones alike.
                if (listener != null) {
                    listener.onIssuesUpdated(_issuesList);
                }

            }
        }.execute();
    }

	/**
	 * Registers for zave download events; performDownload also adds this controller again before
	 * each download.
	 */
	public void bindResources(){
		ZaveDownloadManager.getInstance(_context).addListener(this);
	}
	
	// ---------------------------------- Issue action ---------------------------------- //
	
	/**
	 * Verify if the subscribed Issue's Source has a download url. 
	 * If not, this method delete the zave associated
	 * (which is maybe a preview) to the subscribed Source and request 
	 * a new Source from webservice, containing a download url.
	 * 
	 * @param kiosk Subscribed Issue
	 * @param sourceId Source ID
	 */
	protected void checkSourceAndDownload(final IssueKiosk kiosk, final String sourceId) {
		// Does nothing when the issue has no source with this ID.
		if (kiosk.getSourceKiosk(sourceId) != null) {
			if (TextUtils.isEmpty(kiosk.getSourceKiosk(sourceId).getUrl())) {
				// The UI stays locked through the deletion and the source request, and is unlocked
				// as soon as the request returns, whatever its error.
				performLockUserInterface(true);
				
				deleteZave(kiosk, sourceId, new OnDeletedListener() {
					@Override
					public void onDeleted() {

						_kkController.requestSourceForIssue(kiosk, sourceId, new KioskKitSourceListener() {
							@Override
							public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
								performLockUserInterface(false);
								
								// On error nothing is downloaded. On success the wrapper rebuilds
								// its sources from the issue and is rebound, then the download
								// uses the returned source's ID, which may differ from sourceId.
								if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
									kiosk.updateSourcesKiosk();
									bindIssue(kiosk);
									
									performDownload(kiosk, source.getId());
								}
							}
						});
					}
				});
			} else {
				performDownload(kiosk, sourceId);
			}
		}
	}

	/**
	 * Starts a download for one source, or marks the source complete when the manager already
	 * holds the whole zave. A non-empty source hash is stored under the issue and source IDs. The
	 * source version is saved before the download, so read() later compares newer versions against
	 * it.
	 */
	protected void performDownload(IssueKiosk kiosk, String sourceId) {

			SourceKiosk source = kiosk.getSourceKiosk(sourceId);

			if (source != null) {

                if (!TextUtils.isEmpty(source.getHash())) {
                    SettingsManager.addIssueHash(_context, kiosk.getId(), sourceId, source.getHash());
                }

                ZaveDownloadManager	manager = ZaveDownloadManager.getInstance(_context);
                String zaveId = getZaveId(kiosk, sourceId);

                saveLastVersionNumber(_context, kiosk, source);
                if (!manager.isDownloaded(zaveId)) {

                    // Waiting state: downloading but not yet started; the first onProgressChanged
                    // sets started.
                    source.setDownloadStarted(false);
                    source.setDownloading(true);
                    // -1 (no task yet) is 0, as in bindIssue
                    source.setGlobalDownloadProgress( Math.max(0, manager.getGlobalProgress(zaveId)));
                    source.setFirstPartDownloadProgress(Math.max(0, manager.getFirstPartProgress(zaveId)));


                    performIssueUpdated(kiosk);
                    performIssuesUpdated();

                    // PREVIEW sources get the task info the subclass builds for previews.
                    TaskInfo loadTask = getTaskInfoDownloader(kiosk, kiosk.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW);


                    // The issue and source IDs travel with the download, so the callbacks can find
                    // this SourceKiosk again through getIssueKiosk and getSourceKiosk.
                    HashMap<String, Object> metadatas = new HashMap<String, Object>();
                    metadatas.put(METADATAS_KEY_ISSUE_ID, kiosk.getId());
                    metadatas.put(METADATAS_KEY_SOURCE_ID, sourceId);

                    // Multi-part sources are fetched by part using source.getParts(); every other
                    // kind is a single part.
                    ZaveType zaveType = ZaveType.SINGLEPART;
                    if(source.getKind() == SourceKind.MULTI_PART){
                        zaveType = ZaveType.MULTIPART;
                    }
                    manager.addListener(this);
                    manager.getZave(_context, zaveId, source.getUrl(), loadTask, zaveType, null, null, source.getParts(), metadatas);
                } else {
                    // Already complete: the source is marked fully downloaded and readable, and no
                    // task is started.
                    source.setGlobalDownloadProgress(100);
                    source.setFirstPartDownloadProgress(100);
                    source.setReadable(true);
                    source.setDownloadStarted(false);
                    source.setDownloaded(true);

                    performIssueUpdated(kiosk);
                    performIssuesUpdated();
                }
		}
	}

    /**
     * The subclass builds the download task info; isPreview is true for PREVIEW sources.
     */
    protected abstract TaskInfo getTaskInfoDownloader(IssueKiosk issueKiosk, boolean isPreview);

	/**
	 * Marks a content issue as read, finds where the zave lives, restarts an incomplete multi-part
	 * download, fills the reader options, then hands off to the reader listeners and the subclass.
	 * Does nothing when the issue has no source with this ID.
	 */
	private void startReader(final Activity activity, final IssueKiosk kiosk, final String sourceId, Map<String, Object> userOptions){

		SourceKiosk source = kiosk.getSourceKiosk(sourceId);

		if(source != null){

			// A null map is replaced so the puts below always have a target; a map supplied by the
			// caller is written into directly.
			if (userOptions == null){
				userOptions = new HashMap<String, Object>();
			}

			// Only CONTENT sources mark the issue read; opening a preview leaves it unread. The
			// save runs in the background and keeps the issue date.
			if(source.getType() == SourceType.CONTENT){
				kiosk.setReadDate(new Date());
				kiosk.setRead(true);
				saveIssue(kiosk, false);
			}

            String legacyPath = null;
            boolean isLegacyDownloaded = false;
            if (CHECK_LEGACY_FOLDER) {
                // Legacy name is the issue ID, plus -preview for preview sources; for example,
                // issue 42's preview is looked up as 42-preview.
                String legacyId = kiosk.getId() + (kiosk.getSourceKiosk(sourceId).getType() == SourceType.PREVIEW ? "-preview" : "");
                // Checks whether the zave is downloaded in the legacy folder
                legacyPath = KioskConstants.buildLegacyIssueFilePath(activity,legacyId );
                isLegacyDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(legacyId, legacyPath);
            }


			String zaveId = getZaveId(kiosk, sourceId);
			String path = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
			boolean isZaveDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId);
			boolean isZaveTaskActive = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null;
			boolean isZaveMultiPart = source.getKind() == SourceKind.MULTI_PART;

			// may be a zave multi part that is not downloaded entirely
			if (!isLegacyDownloaded && isZaveMultiPart && !isZaveDownloaded && !isZaveTaskActive) {
				// Restarts a multi-part download that is neither in the legacy folder, nor
				// complete, nor being fetched by a live task; the reader is still opened below on
				// the partial zave.
				download(activity, kiosk, sourceId);
			}

			// Kiosk kit data is added only when present, so a missing key means no data rather
			// than a null value.
			if(_kkController.getEducationData() != null){
				userOptions.put(READER_EXTRA_EDUCATION_DATA, _kkController.getEducationData());
			}
			if(_kkController.getAnnotationData() != null){
				userOptions.put(READER_EXTRA_ANNOTATION_DATA, _kkController.getAnnotationData());
			}
			if(_kkController.getUserData() != null){
				userOptions.put(READER_EXTRA_USER_DATA, _kkController.getUserData());
			}
            userOptions.put(IReaderFactory.READER_EXTRA_UNIQUE_ZAVE_ID, zaveId);
			userOptions.put(READER_EXTRA_ISSUE_DATA, kiosk);
			
    		// Skipped when the activity is finishing. Reader listeners are told first, then the
    		// subclass, both given the legacy path when the zave is complete there and the
    		// download manager's path otherwise.
    		if(!activity.isFinishing()){
    		    notifyReaderListeners(activity, kiosk.getId(), sourceId, zaveId, isLegacyDownloaded? legacyPath : path, userOptions);
                onReaderCalled(activity, kiosk, sourceId, zaveId, (isLegacyDownloaded? legacyPath : path), userOptions);
			}
		}
	}

	/**
	 * Forwards the issue ID rather than the wrapper; the wrapper itself travels in the options map
	 * under READER_EXTRA_ISSUE_DATA.
	 */
	private void notifyReaderListeners(Activity activity, final String kioskId, final String sourceId,
			final String zaveId, final String destinationPath, final Map<String, Object> readerInformation) {
		
		for (KioskKitReaderListener listener : readerListeners) {
			listener.onReaderCalled(activity, kioskId, sourceId, zaveId, destinationPath, readerInformation);
		}
	}
	
	/**
	 * The subclass opens the reader on pathForZave with the prepared options.
	 */
	protected abstract void onReaderCalled(Activity activity, IssueKiosk kiosk , String sourceId, String zaveId, String pathForZave,  Map<String, Object> userOptions);

	/**
	 * Adds a listener at most once.
	 */
	public void addReaderListener(KioskKitReaderListener listener) {
		if (!readerListeners.contains(listener)) {
			readerListeners.add(listener);
		}
	}

    public void removeReaderListener(KioskKitReaderListener listener) {
        if (readerListeners.contains(listener)) {
        	readerListeners.remove(listener);
        }
    }
	
	/**
	 * Notifies the observers of one IssueKiosk, unlike performIssuesUpdated, which notifies the
	 * list listeners; a null kiosk is ignored.
	 */
	protected void performIssueUpdated(IssueKiosk kiosk) {
		if (kiosk != null) {
			kiosk.notifyObservers();
		}
	}
	
	/**
	 * Looks the wrapper up by ID in _issuesList, so the ID must be in the current list.
	 */
	protected void performIssueUpdated(String issueId) {
		IssueKiosk issueKiosk = getIssueKiosk(issueId);
		issueKiosk.notifyObservers();
	}
	
	/**
	 * Compares the source version with the one saveLastVersionNumber stored under the zave ID.
	 * With no stored value (-1) no download is forced; for example, a stored 3 against a source
	 * version of 4 counts as a newer version.
	 */
	public void read(final Activity activity, final IssueKiosk kiosk, final String sourceId, final Map<String, Object> userOptions) {
		
		SourceKiosk source = kiosk.getSourceKiosk(sourceId);
		
		if (source != null) {
			// Get stored version
			int version = -1;
			String storageKey = IssueController.getZaveId(kiosk, source.getId());
			SharedPreferences settings = activity.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);	
			version = settings.getInt(storageKey, -1);

			// Eventually start reader or download current version
			boolean shouldDownload = (version != -1 ? source.getVersion() > version : false);
			
			// A newer version of a multi-part source that is not fully downloaded is deleted and
			// downloaded again without asking. Any other newer version asks the user, but only
			// when online; offline, or with no newer version, the stored zave opens.
			if (shouldDownload && source.getKind() == SourceKind.MULTI_PART && !source.isDownloaded()) {
				deleteZave(kiosk, sourceId, new OnDeletedListener() {
					
					@Override
					public void onDeleted() {
						download(activity, kiosk, sourceId);
					}
				});
			} else if (shouldDownload && Internet.checkInternetConnection(activity)) {
				showUpdateVersionDialog(activity, kiosk, sourceId, userOptions);
			} else {
				startReader(activity, kiosk, sourceId, userOptions);
			}
		}
	}

	/**
	 * Falls back to the best CONTENT source when sourceId is unknown, and finds the download task
	 * through the zave ID built from the chosen source. The source is only flagged as cancelling
	 * here; resetDownloadState, run from onCanceled, clears that flag.
	 */
	public void cancelDownload(Context context, final IssueKiosk kiosk, final String sourceId) {
		
		SourceKiosk sourceK = kiosk.getSourceKiosk(sourceId);
		if (sourceK == null) {
			sourceK = getBestSource(context, kiosk, SourceType.CONTENT);
		}
		if (sourceK != null) {
			
			// The zave id is built from the chosen source, which may be the fallback one, and the
			// update on success uses that same source.
			final String chosenSourceId = sourceK.getId();
			String zaveId = getZaveId(kiosk, chosenSourceId);
			long downloadTaskId = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(zaveId);
			
			TasksManagerProxy.getInstance(context).find(downloadTaskId, new SearchTaskRequestListener() {
				
				@Override
				public void onTaskRequestReturned(Task<?, ?, ?> task) {
					// When no task is found there is nothing to cancel and the source state is
					// left unchanged.
					if (task != null) {
						// The cancel goes to the head of the task chain rather than to the task
						// that was found.
						Task<?, ?, ?> headTask = task.head();
						headTask.cancel(false);

						kiosk.getSourceKiosk(chosenSourceId).setDownloadCancelling(true);
						
						performIssueUpdated(kiosk);
				    	performIssuesUpdated();
					}
				}
			});
		}
	}

	/**
	 * Checks external storage first, then connectivity, and shows the matching dialog when one is
	 * missing. Only with both does it go on to checkSourceAndDownload, using the best CONTENT
	 * source when sourceId is unknown. Nothing happens if no source is found.
	 */
	public void download(Context context, final IssueKiosk kiosk, final String sourceId) {
		SourceKiosk sourceK = kiosk.getSourceKiosk(sourceId);

		if (sourceK == null) {
			sourceK = getBestSource(context, kiosk, SourceType.CONTENT);
		}

		if (sourceK != null) {
			boolean connectivity = Internet.checkInternetConnection(context);
			boolean isSdCardAvailable = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
			if (isSdCardAvailable) {
				if (connectivity) {
					checkSourceAndDownload(kiosk, sourceK.getId());
				} else {
					onConnectivityAvailable(false);
				}
			} else {
				onSDCardAvailable(false);
			}

		}
	}
	
	/**
	 * Buys with the CONTENT type and the AVEMAG format.
	 */
	public void buy(final Activity activity, final IssueKiosk kiosk) {

		buy(activity, kiosk, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEMAG);
	}

	/**
	 * The UI is locked here and unlocked by onPurchaseSuccess or onPurchaseFailed. On success,
	 * preview zaves are deleted in the background and the content download starts without waiting
	 * for those deletions.
	 */
	public void buy(final Activity activity, final IssueKiosk kiosk, final SourceInfo.SourceType sourceType, final SourceInfo.SourceFormatType sourceFormatType) {

		// Call purchase services
		performLockUserInterface(true);
		_kkController.buyIssue(activity, kiosk, new KioskKitPurchaseListener() {

			@Override
			public void onPurchaseCompleted(String productId, String issueId) {
				// Eventually cleaning the Source "preview" into the box
				List<Source> foreignSourcesList = CollectionsUtils.collectionToList(kiosk.getForeignSources());

				for (Source source : foreignSourcesList) {
					if (source.getType() == SourceInfo.SourceType.PREVIEW) {
						deleteZave(kiosk, source.getId(), null);
					}
				}
				onPurchaseSuccess(productId, issueId, kiosk, sourceType, sourceFormatType);
			}

			@Override
			public void onPurchaseFailed(String productId, ConnectionError error, boolean silent) {
				IssueController.this.onPurchaseFailed(activity, productId, error, silent, kiosk);
			}
		});
		
	}

    /**
     * Called on the main thread once the files are gone and the source flags are reset.
     */
    public interface OnDeletedListener {
        public void onDeleted();
    }

	/**
	 * Flags the source as deleting, removes its zave directory in the background, then on the main
	 * thread resets it to not downloaded at 0% and calls the listener. The listener is called only
	 * when the issue has that source.
	 */
	public void deleteZave(final IssueKiosk kiosk, final String sourceId, final OnDeletedListener listener) {

		if (kiosk.getSourceKiosk(sourceId) != null) {
			kiosk.getSourceKiosk(sourceId).setDeleting(true);
			performIssueUpdated(kiosk);
			performIssuesUpdated();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					FileUtils.deleteDirectory(ZaveDownloadManager.getInstance( _context).getFinalDestPath(getZaveId(kiosk, sourceId)));
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					kiosk.getSourceKiosk(sourceId).setDownloaded(false);
					kiosk.getSourceKiosk(sourceId).setReadable(false);
					kiosk.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
					kiosk.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
					kiosk.getSourceKiosk(sourceId).setDeleting(false);
					
					performIssueUpdated(kiosk);
					performIssuesUpdated();

                    if (listener != null) {
                        listener.onDeleted();
                    }

				}

			}.execute(null, null, null);

		}

        // The legacy content and preview folders of the issue are both removed, whichever source
        // was given, synchronously on the calling thread.
        if (IssueController.CHECK_LEGACY_FOLDER) {
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath( _context, kiosk.getId()));
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath( _context, kiosk.getId() +"-preview"));
        }
	}

	/**
	 * Same steps for several sources, possibly from different issues, with a single listener call
	 * at the end. Observers are reached through getIssueKiosk, so each source's issue must be in
	 * _issuesList. A null or empty list does nothing.
	 */
	public void deleteZave(final List<SourceKiosk> sourceKiosks, final OnDeletedListener listener) {

		if(sourceKiosks  != null && !sourceKiosks.isEmpty()) {
			for (SourceKiosk sourceKiosk : sourceKiosks) {
				sourceKiosk.setDeleting(true);
				performIssueUpdated(sourceKiosk.getIssue().getId());
			}
			performIssuesUpdated();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					for (SourceKiosk sourceKiosk : sourceKiosks) {
						FileUtils.deleteDirectory(ZaveDownloadManager.getInstance( _context).getFinalDestPath(getZaveId(sourceKiosk.getIssue(), sourceKiosk.getId())));
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					for (SourceKiosk sourceKiosk : sourceKiosks) {
						sourceKiosk.setDownloaded(false);
						sourceKiosk.setReadable(false);
						sourceKiosk.setGlobalDownloadProgress(0);
						sourceKiosk.setFirstPartDownloadProgress(0);
						sourceKiosk.setDeleting(false);
						performIssueUpdated(sourceKiosk.getIssue().getId());
					}
					performIssuesUpdated();

					if (listener != null) {
						listener.onDeleted();
					}

				}

			}.execute(null, null, null);
		}

        if (IssueController.CHECK_LEGACY_FOLDER && sourceKiosks != null) {
			for (SourceKiosk sourceKiosk : sourceKiosks) {
            	FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, sourceKiosk.getIssue().getId()));
            	FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, sourceKiosk.getIssue().getId() + "-preview"));
			}
        }
    }
	
	/**
	 * Deletes each source from getForeignSources, each in its own task, with no completion
	 * callback.
	 */
	public void deleteZaves(IssueKiosk kiosk) {
		// Delegate calls to public deleteZave() for each user accessible Zave
		List<Source> sources = CollectionsUtils.collectionToList(kiosk.getForeignSources());
		
		for (Source source : sources) {
			deleteZave(kiosk, source.getId(), null);
		}
	}

	/**
	 * Stores the source version under the zave ID in the preferences file that read() checks;
	 * apply writes asynchronously.
	 */
	public static void saveLastVersionNumber(Context context, Issue issue, SourceInfo sourceInfo) {
		SharedPreferences settings = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getZaveId(issue, sourceInfo.getId()), sourceInfo.getVersion());
		editor.apply();
	}

    /**
     * Same as the SourceInfo overload, for a Source.
     */
    public static void saveLastVersionNumber(Context context, Issue issue, Source source) {
        SharedPreferences settings = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();
    }

    /**
     * Yes deletes the zave and downloads the new version; No opens the stored one; dismissing the
     * dialog does nothing.
     */
    protected void showUpdateVersionDialog(final Activity activity, final IssueKiosk kiosk, final String sourceId, final Map<String, Object> userOptions) {		
		performShowInfoDialog(android.R.drawable.ic_dialog_alert,
				_context.getString(R.string.afdpkw_dialog_title_information),
				_context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
				new DialogUtils.SimpleQuestionListener() {

			@Override
			public void dialogResponse(boolean value, Object data) {
				if (value) {
					deleteZave(kiosk, sourceId, new OnDeletedListener() {

	                    @Override
	                    public void onDeleted() {
	                        download(activity, kiosk, sourceId);
	                    }
	                });
				} else {
					startReader(activity, kiosk, sourceId, userOptions);
				}
			}

			@Override
			public void dialogCancelled(Object data) {

			}
		});
	}
	
	
	// ---------------------------------- Method to override ---------------------------------- //
	
	protected abstract void updateIssues();
	
	/**
	 * Returns the stored issues and is called on a background thread during every reload;
	 * updateIssues, above, runs on a background thread after the first load in initialize.
	 */
	protected abstract List<Issue> getIssues();

	
	// ---------------------------------- Bind functions ---------------------------------- //
	
	public void bindIssues(List<IssueKiosk> issueKiosks) {
		// Called on the background thread during reloads.
		for (IssueKiosk issue : issueKiosks) {
			bindIssue(issue);
		}
	}
	
	/**
	 * Rebuilds every source's flags from scratch. All flags are first cleared, then raised by each
	 * download manager state in turn, so later checks win: a present first part makes the source
	 * readable, a complete zave puts it at 100%, and a live task marks it downloading with the
	 * task's progress, where -1 becomes 0.
	 */
	public void bindIssue(IssueKiosk kiosk) {	
		if (kiosk != null) {
			for (String index : kiosk.getSourcesKiosk().keySet()) {
				String zaveId = getZaveId(kiosk, index);
				SourceKiosk source = kiosk.getSourceKiosk(index);
				source.setDownloadStarted(false);
				source.setDownloading(false);
				source.setDownloaded(false);
				source.setDownloadCancelling(false);
				source.setGlobalDownloadProgress(0);
				source.setFirstPartDownloadProgress(0);
				source.setReadable(false);
				
				
				if (ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId)) {
					source.setFirstPartDownloadProgress(100);
					source.setReadable(true);
				}
				
				if (ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId)) {
					source.setDownloaded(true);
					source.setReadable(true);
					source.setFirstPartDownloadProgress(100);
					source.setGlobalDownloadProgress(100);
				}
				
				if (ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(zaveId) != null) {
					source.setDownloadStarted(true);
					source.setDownloading(true);
					source.setDownloadCancelling(false);
					
					int progress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId);
					if (progress == -1) {
						progress = 0;
					}
					source.setGlobalDownloadProgress(progress);
					
					progress = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId);
					if (progress == -1) {
						progress = 0;
					}
					source.setFirstPartDownloadProgress(progress);
				}
			}

            // Legacy zaves are checked only for the CONTENT and PREVIEW sources found by type, and
            // only when the checks above left global progress at 0.
            if (CHECK_LEGACY_FOLDER) {
                SourceKiosk content = kiosk.getSourceKiosk(SourceType.CONTENT);
                SourceKiosk preview = kiosk.getSourceKiosk(SourceType.PREVIEW);

                if(content != null && content.getGlobalDownloadProgress() == 0 && ZaveDownloadManager.getInstance(_context).isDownloaded(kiosk.getId(), KioskConstants.buildLegacyIssueFilePath(_context,kiosk.getId()))){
                    content.setDownloaded(true);
                    content.setReadable(true);
                    content.setFirstPartDownloadProgress(100);
                    content.setGlobalDownloadProgress(100);
                }

                if(preview != null && preview.getGlobalDownloadProgress() == 0 && ZaveDownloadManager.getInstance(_context).isDownloaded(kiosk.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(_context, kiosk.getId() + "-preview"))){
                    preview.setDownloaded(true);
                    preview.setReadable(true);
                    preview.setFirstPartDownloadProgress(100);
                    preview.setGlobalDownloadProgress(100);
                }
            }
		}
	}
	
	/**
	 * Clears the running flags after a cancel or a failure. Multi-part sources take whatever
	 * progress and state the manager still holds; other kinds go back to 0% and unreadable.
	 * Observers are notified even when the source is missing.
	 */
	protected void resetDownloadState(IssueKiosk kiosk, String sourceId) {
		SourceKiosk source = kiosk.getSourceKiosk(sourceId);
        String zaveId = getZaveId(kiosk, sourceId);

		if (source != null) {
			source.setDownloadStarted(false);
			source.setDownloading(false);
			source.setDownloadCancelling(false);

			// Multipart zave keeps its partial download state.
			if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
				source.setGlobalDownloadProgress( ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
				source.setFirstPartDownloadProgress( ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));
				source.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId));
				source.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
			} else {
				source.setGlobalDownloadProgress( 0);
				source.setFirstPartDownloadProgress(0);
				source.setDownloaded(false);
				source.setReadable(false);
			}

		}
		
		performIssueUpdated(kiosk);
    	performIssuesUpdated();
	}
	
	// ---------------------------------- Issue management ---------------------------------- //

	protected void saveIssue(final Issue issue, final boolean shouldUpdateIssueDate) {

		// Saves through the kiosk kit controller off the main thread; callers do not wait for it.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				_kkController.saveIssue(issue, shouldUpdateIssueDate);
				return null;
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Getter on current list of issues
	 * 
	 * @return List of subscribed {@link IssueKiosk}
	 */
	public List<IssueKiosk> getIssueKioskList(){
		// Returns the live list rather than a copy; each reload clears and refills it.
		return _issuesList;
	}
	
	/**
	 * Retrieving an issue kiosk from a given Issue ID.
	 * 
	 * @param issueId Issue ID you want to get the subscribed {@link IssueKiosk} from
	 * @return null if id was not subscribed or {@link IssueKiosk} corresponding to the Issue ID.
	 */
	public IssueKiosk getIssueKiosk(String issueId){
		// The first wrapper with a matching ID wins.
		for(IssueKiosk kiosk : _issuesList){
			if(kiosk.getId().contentEquals(issueId)){
				return kiosk;
			}
		}
		return null;
	}

	
	// ---------------------------------- Static helpers ---------------------------------- //
	
	public static String getZaveId(Issue issue, String sourceId) {
		// For example, issue 42 with source 7 gives _42_7. This ID names the zave, its version
		// preference key and its folder in the new layout.
		return "_" + issue.getId() + "_" + sourceId;
	}
	
	/**
	 * Returns the legacy path when CHECK_LEGACY_FOLDER is on and the complete zave is there, and
	 * the new path built from the zave ID otherwise. The source must exist on the issue.
	 */
	public static String getZavePath(final Context context, final IssueKiosk kiosk, final String sourceId) {
		
		String legacyId = kiosk.getId() + (kiosk.getSourceKiosk(sourceId).getType() == SourceType.PREVIEW ? "-preview" : "");
		String legacyPath = KioskConstants.buildLegacyIssueFilePath(context, legacyId);
		String newPath = KioskConstants.buildIssueFilePath(context, getZaveId(kiosk, sourceId));
		
		boolean isDownloaded = false;
		if (CHECK_LEGACY_FOLDER) {
            // Checks whether the zave is still in the legacy folder
            isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(legacyId, legacyPath);
        }
        return isDownloaded ? legacyPath : newPath;
	}
	
	/**
	 * Uses UNKNOW as the format, which ranks sources by format ordinal instead of requiring a
	 * particular format.
	 */
	public static SourceKiosk getBestSource(Context context,  IssueKiosk issue, SourceType sourceType) { 
		return getBestSource(context, issue, sourceType, SourceFormatType.UNKNOW);
	}

	/**
	 * Scores every source and keeps the highest. The weights are type 9,000,000, format up to
	 * 900,000, diagonal and screen size up to 9,000 each, density up to 900, resolution 40 to 60,
	 * and multi-part 1. Returns null when no source scores above 0 or when the winner has a type
	 * other than the one requested.
	 */
	public static SourceKiosk getBestSource(Context context, IssueKiosk issue, SourceType sourceType, SourceFormatType sourceFormatType) {
		SourceKiosk found = null;
		int foundScore = 0;

		
		// An unrecognised density string counts as XHDPI, and an unrecognised size string as
		// XXLARGE.
		String deviceDensity = ConnectionHelper.getDeviceDensity(context);
		SourceScreenDensity deviceScreenDensity;
		if (deviceDensity.contentEquals("ldpi")) {
			deviceScreenDensity = SourceScreenDensity.LDPI;
		} else if (deviceDensity.contentEquals("mdpi")) {
			deviceScreenDensity = SourceScreenDensity.MDPI;
		} else if (deviceDensity.contentEquals("hdpi")) {
			deviceScreenDensity = SourceScreenDensity.HDPI;
		} else {
            deviceScreenDensity = SourceScreenDensity.XHDPI;
        }
		
		String deviceSize = ConnectionHelper.getDeviceSizeType(context);
		SourceScreenSize deviceScreenSize;
		if (deviceSize.contentEquals("small")) {
			deviceScreenSize = SourceScreenSize.SMALL;
		} else if (deviceSize.contentEquals("normal")) {
			deviceScreenSize = SourceScreenSize.NORMAL;
		} else if (deviceSize.contentEquals("large")) {
			deviceScreenSize = SourceScreenSize.LARGE;
		} else if (deviceSize.contentEquals("xlarge")) {
			deviceScreenSize = SourceScreenSize.XLARGE;
		} else {
            deviceScreenSize = SourceScreenSize.XXLARGE;
        }
		
		// The device diagonal is measured once and kept in the static screenDiagonal for every
		// later call.
		if (screenDiagonal == -1) {
			screenDiagonal = DeviceUtils.getDeviceDiagonalInches(context);
		}
		
		Map<String, SourceKiosk> sources = issue.getSourcesKiosk();
		Collection<SourceKiosk> values = sources.values();
		
		int score = 0;
		for (SourceKiosk sourceKiosk : values) {
            float currentInches = screenDiagonal;

			score = 0;

			if (sourceKiosk.getType() == sourceType) {
				score += 9000000;
			}

			// With UNKNOW, earlier format ordinals score higher: ordinal 0 adds 800,000, ordinal 1
			// adds 700,000, and so on. With a given format, only an exact match adds 900,000.
			if (sourceFormatType == SourceFormatType.UNKNOW) {
				score += 800000 - (sourceKiosk.getFormatType().ordinal() * 100000);
			} else if (sourceKiosk.getFormatType() == sourceFormatType) {
				score += 900000;
			}
			
			// An exact diagonal adds 9,000. A larger source loses 500 per inch and a smaller one
			// 1,000 per inch; for example, a 10-inch source on an 8-inch device adds 7,000, and an
			// 8-inch source on a 10-inch device adds 6,000.
			if (sourceKiosk.getScreenDiagonal() == currentInches) {
				score += 9000;
			} else if (currentInches < sourceKiosk.getScreenDiagonal()) {
				score += 8000 - ((sourceKiosk.getScreenDiagonal() - currentInches) * 500);
			} else {
				score += 8000 - ((currentInches - sourceKiosk.getScreenDiagonal()) * 1000);
			}
			
			// An equal size adds 9,000, and SMALL and NORMAL count as near matches worth 8,000.
			// For example, with the device at ordinal 2, a source at ordinal 3 adds 7,000, while a
			// source at ordinal 1 adds 8000 - (5 - 2 + 1) * 1000 = 4,000.
			if (sourceKiosk.getScreenSize() == deviceScreenSize) {
				score += 9000;
			} else if (deviceScreenSize == SourceScreenSize.NORMAL && sourceKiosk.getScreenSize() == SourceScreenSize.SMALL) {
				score += 8000;
			} else if (deviceScreenSize == SourceScreenSize.SMALL && sourceKiosk.getScreenSize() == SourceScreenSize.NORMAL) {
				score += 8000;
			} else if (deviceScreenSize.ordinal() < sourceKiosk.getScreenSize().ordinal()) {
				score += 8000 - (sourceKiosk.getScreenSize().ordinal() - deviceScreenSize.ordinal()) * 1000;
			} else {
				score += 8000 - (5 - deviceScreenSize.ordinal()+ (deviceScreenSize.ordinal() - sourceKiosk.getScreenSize().ordinal())) * 1000;
			}

			// Density works the same way in hundreds: with the device at ordinal 1, a source at
			// ordinal 2 adds 800, while a source at ordinal 0 adds 900 - (4 - 1 + 1) * 100 = 500.
			if (deviceScreenDensity.ordinal() <= sourceKiosk.getScreenDensity().ordinal()) {
				score += (900 - (sourceKiosk.getScreenDensity().ordinal() - deviceScreenDensity.ordinal()) * 100);
			} else {
				score += (900 - (4 - deviceScreenDensity.ordinal() + (deviceScreenDensity.ordinal() - sourceKiosk.getScreenDensity().ordinal())) * 100);
			}

			// No resolution (empty or 0x0) adds 50, 1136x640 adds 40, and any other resolution
			// adds 60.
			if (TextUtils.isEmpty(sourceKiosk.getResolution()) || sourceKiosk.getResolution().contentEquals("0x0")) {
				score += 50;
			} else {
				if (sourceKiosk.getResolution().contentEquals("1136x640")) {
					score += 40;
				} else {
					score += 60;
				}
			}

			// Adding 1 lets a multi-part source win when scores would otherwise be equal.
			if(sourceKiosk.getKind() == SourceKind.MULTI_PART){
				score += 1;
			}

			// Strict greater-than keeps the first source reached on equal scores, in the iteration
			// order of the sources map.
			if (score > foundScore) {
				foundScore = score;
				found = sourceKiosk;
			}
		}
		// Returns null unless the top-scoring source has the requested type.
		if (found == null) {
			found = null;
		} else if (found.getType() != sourceType) {
			found = null;
		}
		return found;
	}
	
	
	// ---------------------------------- Utilities Events ---------------------------------- //

	static float screenDiagonal = -1;
	
	/**
	 * Only the unavailable case shows a dialog; download calls this with false when offline.
	 */
	protected void onConnectivityAvailable(boolean available) {
		if (!available) {
			performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.no_connection)
                            , _context.getResources().getString(R.string.no_network__please_try_again),null);

		}
	}

	/**
	 * Shows an error dialog when external storage is not mounted.
	 */
	protected void onSDCardAvailable(boolean available) {
		if (!available) {
			performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.error), _context.getString(android.R.string.no), null);

		}
	}
	
	
	// ---------------------------------- Purchase Events ---------------------------------- //
	
	protected void onPurchaseSuccess(String productId, String issueId, IssueKiosk kiosk, final SourceType type, final SourceFormatType formatType) {
		
		// A wrapper in the current list is marked acquired, saved with a new date, and its best
		// source of the bought type and format is downloaded. An issue not yet listed triggers a
		// reload first, and the download starts once the reload completes.
		IssueKiosk bought = getIssueKiosk(kiosk.getId());

		performLockUserInterface(false);
		
		if (bought != null) {
			bought.setBuying(false);
			bought.setAcquired(true);
			saveIssue(bought, true);
			if (bought.getSourceKiosk(SourceType.CONTENT) != null) {
				checkSourceAndDownload(bought, getBestSource(_context, bought, type, formatType).getId());
			}

		} else {
			// The copy is made from the passed kiosk before the reload starts, and it is the copy
			// that is downloaded.
			final IssueKiosk newKiosk = new IssueKiosk(kiosk);
			updateIssuesKioskFromDB(new OnIssuesUpdated() {
                @Override
                public void onIssuesUpdated(List<IssueKiosk> issueKiosks) {
                    if (newKiosk.getSourceKiosk(SourceType.CONTENT) != null) {
                        checkSourceAndDownload(newKiosk, getBestSource(_context, newKiosk, type, formatType).getId());
                    }
                }
            });
		}
	}

	/**
	 * Unlocks the UI and clears the buying flag on the listed issue. An already-bought consumable
	 * offers a retry with the default type and format, unless the failure is silent or the
	 * activity is finishing. An already-bought issue starts a restore with the UI locked; when it
	 * finishes, the UI is unlocked, the user library is requested and the list is reloaded.
	 */
	protected void onPurchaseFailed(final Activity activity, String productId, ConnectionError error, boolean silent, final IssueKiosk kiosk) {
		
		performLockUserInterface(false);

		IssueKiosk buying = null;
		if (kiosk != null) {
			buying = getIssueKiosk(kiosk.getId());
		}
		
		if (buying != null) {
			buying.setBuying(false);
			saveIssue(buying, true);

		}
		if (error.getType() == ConnectionErrorType.ConsumableAlreadyBoughtError && kiosk != null && !silent && !activity.isFinishing()) {
			DialogUtils.showSimpleQuestionDial(activity, 0, activity.getString(R.string.error),
					activity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_),
					activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
					new DialogUtils.SimpleQuestionListener() {
					
						@Override
						public void dialogResponse(boolean value, Object data) {
							if (value) {
								buy(activity, kiosk);
							}
						}
					
						@Override
						public void dialogCancelled(Object data) {
		
						}
					});
		} else if (error.getType() == ConnectionErrorType.IssueAlreadyBoughtError) {			
			performLockUserInterface(true);
			RestoreManager.getInstance(activity).startRestore(activity, activity.getString(R.string.afdpkw_restore_issue_already_bought, RestoreManager
					.getInstance(activity).getMarketName()), new RestoreListener() {
	
				@Override
				public void onRestoreFinished() {
					performLockUserInterface(false);
					_kkController.requestUserLibrary();
                    updateIssuesKioskFromDB();
				}
			});
		}

	}
	
	
	// ---------------------------------- Kiosk kit listeners ---------------------------------- //
		
	@Override
	public void onLoginCompleted(final KioskKitController controller) {
		// nothing to do
	}

	@Override
	public void onLoginFailed(final KioskKitController controller, final ConnectionError error) {
		// A failed login still notifies the listeners with the current list.
		performIssuesUpdated();
	}
	
	@Override
	public void onIssueListUpdated(KioskKitController controller) {
        // Reloads the list from the database.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                updateIssuesKioskFromDB();
                return null;
            }
        }.execute();
	}

	@Override
	public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
		// nothing to do
	}
	
	@Override
	public void onError(final KioskKitController controller, final ConnectionError error) {
		// Unlocks the UI and refreshes the listeners; the error itself is reported only when it is
		// non-null.
		performLockUserInterface(false);
		performIssuesUpdated();
		if (error != null) {
			performIssuesErrorOccurred(error);
		}

	}


    /**
     * Deletes the zaves of each non-null issue through a new wrapper, so the observers notified
     * are those of that new wrapper.
     */
    @Override
    public void canRemoveDataForIssue(List<Issue> issues){

        for (Issue issue : issues) {
            if (issue != null) {
                deleteZaves(new IssueKiosk(issue));
            }
        }

    }
	
	
	// ---------------------------------- ZaveDownloadManager listeners ---------------------------------- //

	@Override
	public void onFirstPartCompleted(String zaveId, HashMap<String, Object> metadatas, boolean isZaveInitialized) {
		
		// Finds the source through the metadata IDs, which default to an empty string; flags
		// change only if the issue is in the current list, but listeners are notified either way.
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk kiosk = getIssueKiosk(issueId);
		if (kiosk != null) {
			
			SourceKiosk source = kiosk.getSourceKiosk(sourceId);
			if (source != null) {
				source.setReadable(true);
				source.setFirstPartDownloadProgress(100);
			}
		}
		performIssueUpdated(kiosk);
		performIssuesUpdated();
	}
	
	/**
	 * Marks the source as running and copies both percentages reported by the manager.
	 */
	@Override
	public void onProgressChanged(String zaveId, HashMap<String, Object> metadatas, int globalDownloadProgress, int firstPartDownloadProgress) {

		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk kiosk = getIssueKiosk(issueId);
		if (kiosk != null) {
			
			SourceKiosk source = kiosk.getSourceKiosk(sourceId);
			if (source != null) {
				source.setDownloadStarted(true);
				source.setDownloading(true);
				source.setDownloadStarted(true);
				source.setDownloading(true);
				source.setFirstPartDownloadProgress(firstPartDownloadProgress);
				source.setGlobalDownloadProgress(globalDownloadProgress);
			}
		}
		
		performIssueUpdated(kiosk);
		performIssuesUpdated();
	}

	/**
	 * For a multi-part source the stored hash is set to an empty string; then the state is reset,
	 * which keeps any partial multi-part progress.
	 */
	@Override
	public void onCanceled(String zaveId, HashMap<String, Object> metadatas) {
		
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk kiosk = getIssueKiosk(issueId);

		if (kiosk != null && kiosk.getSourceKiosk(sourceId).getKind() == SourceKind.MULTI_PART) {
			SettingsManager.addIssueHash(_context, issueId, sourceId, "");
		}

		if (kiosk != null) {
			resetDownloadState(kiosk, sourceId);
		}
	}

	/**
	 * Marks the source fully downloaded and readable at 100% and clears every running flag.
	 */
	@Override
	public void onCompleted(String zaveId, HashMap<String, Object> metadatas) {
		
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk kiosk = getIssueKiosk(issueId);
		if (kiosk != null) {
			SourceKiosk sourceKiosk = kiosk.getSourceKiosk(sourceId);
			
			if (sourceKiosk != null) {
				sourceKiosk.setDownloadStarted(false);
				sourceKiosk.setDownloading(false);
				sourceKiosk.setDownloadCancelling(false);
				sourceKiosk.setFirstPartDownloadProgress(100);
				sourceKiosk.setGlobalDownloadProgress(100);
	
				sourceKiosk.setDownloaded(true);
				sourceKiosk.setReadable(true);
			}
		}

		performIssueUpdated(kiosk);
		performIssuesUpdated();
	}

	/**
	 * Stores a null hash and resets the state. A CancellationException is reported to no one; any
	 * other exception reaches the listeners as IssueNotFoundError.
	 */
	@Override
	public void onExceptionOccurred(String zaveId, HashMap<String, Object> metadatas, Exception exception) {

		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk kiosk = getIssueKiosk(issueId);
		if (kiosk != null) {
			SettingsManager.addIssueHash(_context, issueId, sourceId, null);
			resetDownloadState(kiosk, sourceId);
		}

		if (exception != null && !(exception instanceof CancellationException)) {
			performIssuesErrorOccurred(ConnectionErrorFactory.getInstance(_context)
					.getError(ConnectionError.ConnectionErrorType.IssueNotFoundError));
		}
	}
	
	
	// ---------------------------------- Memory Update Listener ---------------------------------- //
	
	@Override
	public void onMemoryUpdateIssue() {
		// Reloads the whole list from the database.
		updateIssuesKioskFromDB();
	}
	
	
	// ---------------------------------- Service Controller Listener ---------------------------------- //
	
	public void setIssuesControllerListener(IssueControllerListener issueControllerListener) {
		// Null and duplicate listeners are ignored.
		if (issueControllerListener != null) {
			if (!_issuesControllerListener.contains(issueControllerListener)) {
				_issuesControllerListener.add(issueControllerListener);
			}
		}
	}

	/**
	 * Passes the live _issuesList to each listener.
	 */
	protected void performIssuesUpdated() {
		for (IssueControllerListener l : _issuesControllerListener) {
			l.onIssuesUpdated(_issuesList);
		}
	}

	protected void performIssuesErrorOccurred(ConnectionError error) {
		for (IssueControllerListener l : _issuesControllerListener) {
			l.onIssuesErrorOccurred(error);
		}
	}
	
	protected void performLockUserInterface(boolean lockInterface) {
		for (IssueControllerListener l : _issuesControllerListener) {
			l.onLockUserInterface(lockInterface);
		}
	}

	/**
	 * Receives list refreshes, errors and lock or unlock requests from the perform methods.
	 */
	public interface IssueControllerListener {

		/**
		 * Callback called when subscriber list is updated and new issues has been retrieved
		 * @param issues Current list of issues
		 */
		void onIssuesUpdated(List<IssueKiosk> issues);

		/**
		 * Callback called when an error occured during the process
		 * @param connectionError Error object precisely defining the error.
		 */
		void onIssuesErrorOccurred(ConnectionError connectionError);

		/**
		 * Callback called during the issue purchasing life cycle to control the user interaction and not permit different user action during the process
		 * @param lockUI true to lock the user interface, false to unlock it
		 */
		void onLockUserInterface(boolean lockUI);
	}
}
