/*
 * Singleton that connects the app, the server connection helper, the local database behind
 * KioskKitDataController and the billing class. Each server call goes out through
 * ConnectionHelper.request with a parameter map and an inner listener object. That listener turns
 * the answer into Title, Issue or Source models, stores them, and then tells the registered
 * listeners, mostly by posting to the main-thread handler. Login comes first: its answer is kept,
 * opens the session, supplies the titles and starts one issue request per stored title. Issues are
 * only stored when their title is already stored. A purchase goes from the billing callback to an
 * add-issue or add-subscription request, whose answer reaches the completer listener.
 */
package com.ralvavan.dp.kioskkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionHelper.AFDPConnectionRequest;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.PushNotificationListenerCreator;
import com.ralvavan.stubs.billing.BillingStandIn;
import com.ralvavan.utils.CollectionsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kiosk: logs in to the store server and keeps its titles, issues and sources in kioskkit.db, lists and
 * searches issues, buys through the app store billing, restores purchases, registers for push and gives the
 * image URLs. Listeners are told on the main thread.
 */
public class KioskKitController
{
    /**
     * What a search request asks for; year and month requests tell no search listener.
     */
    public static enum IssueRequestType
    {
        /**
         * Only the search value is ever assigned in this class, by requestIssuesWithSearchTerm,
         * and the field also starts on it.
         */
        ControllerIssueRequestSearch, ControllerIssueRequestYear, ControllerIssueRequestMonth
    }

    /**
     * Told once the server has reset the purchases of this user.
     */
    public interface KioskKitResetPurchasesListener
    {
        void onPurchasesReset(ConnectionError error);
    }

    /**
     * Told when the user's subscriptions changed.
     */
    public interface KioskKitSubscriptionsListener
    {
        void onSubscriptionsChanged();
    }

    /**
     * Whether multipart sources are preferred (see IssueKiosk.getSourceKiosk).
     */
    public static boolean MULTI_PART_ACCESS = false;

    /**
     * Name of the private preferences file that holds the push listener creators; the add, remove
     * and read methods all use this file with the key below.
     */
    private static final String PUSH_PREFS = "KioskKitPushPrefs";

    /**
     * Key under which the set of fully qualified creator class names is stored.
     */
    private static final String KEY_PUSH_CREATORS = "pushListenerCreators";

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still build
     * one controller.
     */
    private static KioskKitController instance;

    /**
     * Bound to the main looper. getInstance calls initHandler before building the instance, so
     * instance methods that post find it set.
     */
    private static Handler handler;

    /**
     * Always the application context, because getInstance passes getApplicationContext; the
     * singleton therefore holds no Activity.
     */
    Context context;

    /**
     * Shared helper through which every server request, session and image URL of this class goes.
     */
    ConnectionHelper connection;

    /**
     * Read by code outside this class; here it is only reset to the search value.
     */
    IssueRequestType issueRequestType = IssueRequestType.ControllerIssueRequestSearch;

    /**
     * Copy-on-write lists let a listener remove itself while being told without a
     * ConcurrentModificationException. Together with addIfAbsent in the add methods, each listener
     * is told once per event.
     */
    final CopyOnWriteArrayList<KioskKitControllerListener> controllerListeners = new CopyOnWriteArrayList<KioskKitControllerListener>();

    final CopyOnWriteArrayList<KioskKitConnectionListener> connectionListeners = new CopyOnWriteArrayList<KioskKitConnectionListener>();

    final CopyOnWriteArrayList<KioskKitTitlesListener> titlesListeners = new CopyOnWriteArrayList<KioskKitTitlesListener>();

    final CopyOnWriteArrayList<KioskKitSearchIssuesListener> searchIssuesListeners = new CopyOnWriteArrayList<KioskKitSearchIssuesListener>();

    private final CopyOnWriteArrayList<KioskKitSubscriptionsListener> subscriptionsListeners = new CopyOnWriteArrayList<KioskKitSubscriptionsListener>();

    /**
     * Ids of subscriptions whose billing flow has started. buySubscription adds an id, and it is
     * removed on an unpaid billing result or when a caller calls clearSubscriptionPurchasing. The
     * set is wrapped so that adds and removes from different threads do not interleave.
     */
    private final Set<String> purchasingSubscriptions = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Owns the database and hands out the title, issue and source DAOs used by every read and
     * write below.
     */
    private KioskKitDataController dataController;

    /**
     * Set to true the first time isInitialized runs, or by connect; nothing in this class sets it
     * back to false.
     */
    private boolean initialized;

    /**
     * Raw map of the last successful login answer; it stays null until a login succeeds and is
     * read by the education and annotation getters.
     */
    private HashMap<String, Object> loginAnswer;

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static synchronized KioskKitController getInstance(Context context)
    {
        if (instance == null)
        {
            // The handler is made before the constructor so that anything started from the new
            // instance can already post.
            initHandler();
            instance = new KioskKitController(context.getApplicationContext());
        }
        return instance;
    }

    private KioskKitController(Context context)
    {
        this.context = context;
        this.connection = ConnectionHelper.getInstance(context);
        this.dataController = new KioskKitDataController(context);
    }

    /**
     * Makes the handler through which listeners are told, on the main thread.
     */
    public static synchronized void initHandler()
    {
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    // ---------------------------------- Lifecycle ---------------------------------- //

    /**
     * Opens the database if it is not yet, then tells the listener whether it was already open.
     */
    public void isInitialized(OnKioskKitInitializedListener listener)
    {
        // The old value is captured first so the listener learns whether the database was already
        // open: the first call passes false, every later call passes true.
        boolean alreadyInitialized = this.initialized;
        if (!alreadyInitialized)
        {
            // Opens the database before any request object handed in as the listener starts
            // working against it.
            this.dataController.getWritableDatabase();
            this.initialized = true;
        }
        // The listener is called synchronously on the caller's thread, not posted.
        listener.onKioskKitInitialized(alreadyInitialized);
    }

    public boolean isConnected()
    {
        return this.connection.isSessionOpened();
    }

    /**
     * Logs in; on success stores the titles the server sends, then asks for the issues of each title.
     */
    public void connect()
    {
        // Marks the controller as initialized, so a later isInitialized call reports true and
        // skips opening the database.
        this.initialized = true;
        // Login needs no parameters; the whole answer goes to LoginRequestListener.
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestLogin, null, new LoginRequestListener());
    }

    public void addKioskKitControllerListener(KioskKitControllerListener listener)
    {
        this.controllerListeners.addIfAbsent(listener);
    }

    public void removeKioskKitControllerListener(KioskKitControllerListener listener)
    {
        this.controllerListeners.remove(listener);
    }

    public void addKioskKitConnectionListener(KioskKitConnectionListener listener)
    {
        this.connectionListeners.addIfAbsent(listener);
    }

    public void addKioskKitTitlesListener(KioskKitTitlesListener listener)
    {
        this.titlesListeners.addIfAbsent(listener);
    }

    public void addKioskKitSearchIssuesListener(KioskKitSearchIssuesListener listener)
    {
        this.searchIssuesListeners.addIfAbsent(listener);
    }

    public void addKioskKitSubscriptionsListener(KioskKitSubscriptionsListener listener)
    {
        this.subscriptionsListeners.addIfAbsent(listener);
    }

    public void removeKioskKitSubscriptionsListener(KioskKitSubscriptionsListener listener)
    {
        this.subscriptionsListeners.remove(listener);
    }

    // ---------------------------------- Requests ---------------------------------- //

    /**
     * Gets an issue with the source that the server finds best for this device, and stores them.
     */
    public void requestIssueAndSource(String issueId, String titleId, KioskKitIssueAndSourceListener listener)
    {
        // The request object is passed as the initialized listener, so its onKioskKitInitialized
        // runs right after the database is open, on this thread.
        isInitialized(new IssueAndSourceRequest(this, issueId, titleId, listener));
    }

    /**
     * Gets a source of an issue with its download URL (the server gives it to those who may download it).
     */
    public void requestSourceForIssue(Issue issue, String sourceId, KioskKitSourceListener listener)
    {
        // The issue id and the wanted source id are the two request parameters; the listener keeps
        // the Issue so it can attach the returned source to it.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("issue", issue.getId());
        params.put("source", sourceId);
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestSource, params, new SourceRequestListener(issue, listener));
    }

    public void requestIssuesForTitleWithId(String titleId, KioskKitIssuesListener listener)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", titleId);
        // The title id travels with the listener so the answer can be reported with its Title. The
        // listener may be null, as when login asks for the issues of every title.
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestIssues, params, new IssuesRequestListener(titleId, listener));
    }

    /**
     * Searches the issues of the store; the search listeners get them.
     */
    public void requestIssuesWithSearchTerm(String searchTerm)
    {
        // Reset before the request so the search value is the current type while this search runs.
        this.issueRequestType = IssueRequestType.ControllerIssueRequestSearch;
        isInitialized(new SearchIssuesRequest(this, searchTerm));
    }

    /**
     * Gets the issues of the user's library and stores them.
     */
    public void requestUserLibrary()
    {
        // With no title and no listener, the library issues are stored and only the controller
        // listeners hear of it.
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestLibrary, null, new IssuesRequestListener(null, null));
    }

    public void requestTitles()
    {
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestTitles, null, new TitlesRequestListener());
    }

    /**
     * Buys an issue through the app store billing, then has the server add it to the library; a free issue (no
     * SKU) goes to the server at once.
     */
    public void buyIssue(Activity activity, final Issue issue, KioskKitPurchaseListener listener)
    {
        // One completer wraps the caller's listener and serves both the free path and the paid
        // path.
        final OnIssueAddedListener onIssueAdded = new IssuePurchaseCompleter(this, listener);
        // The issue is marked as being bought and stored before billing starts, so the stored row
        // shows the pending state during the billing flow.
        issue.setBuying(true);
        saveIssue(issue);
        // Null or empty SKU means there is nothing to pay, so billing is skipped.
        if (TextUtils.isEmpty(issue.getSku()))
        {
            // A free issue is sent with an empty receipt and a null product.
            addPurchase(AFDPConnectionRequest.AFDPConnectionRequestAddIssue, issue.getId(), null, "", onIssueAdded, null);
            return;
        }
        // The billing answer reaches PurchaseResult, which only calls the server when the purchase
        // was paid.
        BillingStandIn.purchase(activity, issue.getSku(), new PurchaseResult(AFDPConnectionRequest.AFDPConnectionRequestAddIssue,
                issue.getId(), null, onIssueAdded, null));
    }

    /**
     * Buys a subscription to a title through the app store billing, then has the server register it.
     */
    public void buySubscription(Activity activity, String titleId, String subscriptionId, KioskKitPurchaseListener listener)
    {
        // Recorded before billing starts; an unpaid result removes it again in PurchaseResult.
        this.purchasingSubscriptions.add(subscriptionId);
        // The title id is the id and there is no issue listener, so PurchaseResult and
        // PurchaseRequestListener both take their subscription branch.
        BillingStandIn.purchase(activity, subscriptionId, new PurchaseResult(AFDPConnectionRequest.AFDPConnectionRequestAddSubscription,
                titleId, subscriptionId, null, new SubscriptionPurchaseCompleter(this, listener)));
    }

    /**
     * Hands every purchase that the app store billing holds to the server again.
     */
    public void restoreTransactions(KioskKitRestoreTransactionsListener listener)
    {
        // Each purchase is sent as an add-issue request with its product id and receipt. The
        // requests have no answer listener, so their server results are not read.
        List<TransactionData> transactions = BillingStandIn.getPurchases();
        for (int i = 0; i < transactions.size(); i++)
        {
            TransactionData data = transactions.get(i);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("product", data.getProductId());
            params.put("receipt", data.getReceipt());
            this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestAddIssue, params, null);
            // Progress counts from one. For three purchases the listener gets 1 of 3, 2 of 3 and 3
            // of 3, in that order, because the main looper runs posts first in, first out.
            handler.post(new RestoreTransactionsProgressPoster(this, listener, data, i + 1, transactions.size()));
        }
        // Posted after every progress post, with NoError, without waiting for the server answers
        // sent above. With no purchases, only this result is posted, with the empty list.
        handler.post(new RestoreTransactionsResultPoster(this, listener, transactions,
                new ConnectionError(ConnectionErrorType.NoError, "")));
        // Fetches the library again so that the restored issues get stored once the server has
        // them.
        requestUserLibrary();
    }

    /**
     * Has the server forget the user's purchases, clears them here and logs in again.
     */
    public void resetPurchases(KioskKitResetPurchasesListener listener)
    {
        isInitialized(new ResetPurchasesRequest(this, listener));
    }

    // ---------------------------------- Push ---------------------------------- //

    public void requestPushSubscribe(String senderId, KioskKitPushNotificationsSubscriptionListener listener)
    {
        // A null title list means no titles parameter is sent.
        requestPushSubscribe(senderId, null, listener);
    }

    public void requestPushSubscribe(String senderId, List<String> titleIds, KioskKitPushNotificationsSubscriptionListener listener)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sender", senderId);
        if (titleIds != null)
        {
            // Ids are joined with commas, e.g. ["a", "b"] becomes "a,b".
            params.put("titles", TextUtils.join(",", titleIds));
        }
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestPushRegister, params, new PushRequestListener(listener, null, null));
    }

    public void requestPushChannelUpdate(List<String> countryCodes, KioskKitPushNotificationsSubscriptionListener listener)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The list must not be null, since TextUtils.join iterates over it.
        params.put("channels", TextUtils.join(",", countryCodes));
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestPushRegister, params, new PushRequestListener(listener, null, null));
    }

    public void requestPushLocationUpdate(KioskKitPushNotificationsUpdateListener listener)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Turning location on and off use the same register request; only the localized flag
        // differs.
        params.put("localized", true);
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestPushRegister, params, new PushRequestListener(null, listener, null));
    }

    public void requestPushLocationCancel(KioskKitPushNotificationsUpdateListener listener)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("localized", false);
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestPushRegister, params, new PushRequestListener(null, listener, null));
    }

    public void requestPushUnsubscribe(KioskKitPushNotificationsUnsubscriptionListener listener)
    {
        // Only the unsubscription listener is set, so only it is told the result.
        this.connection.request(AFDPConnectionRequest.AFDPConnectionRequestPushUnregister, null, new PushRequestListener(null, null, listener));
    }

    /**
     * Registers, by class name so that it lasts, a maker of the listeners of incoming pushes.
     */
    public void addPushNotificationListenerCreator(Class<? extends PushNotificationListenerCreator> creatorClass)
    {
        // A copy is edited because the set returned by SharedPreferences must not be modified in
        // place.
        Set<String> creators = new HashSet<String>(getPushNotificationListenerCreators());
        creators.add(creatorClass.getName());
        // commit writes synchronously, so a push that arrives right after this call already sees
        // the new set.
        this.context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_PUSH_CREATORS, creators).commit();
    }

    public void removePushNotificationListenerCreator(Class<? extends PushNotificationListenerCreator> creatorClass)
    {
        Set<String> creators = new HashSet<String>(getPushNotificationListenerCreators());
        creators.remove(creatorClass.getName());
        this.context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_PUSH_CREATORS, creators).commit();
    }

    private Set<String> getPushNotificationListenerCreators()
    {
        // An empty set is returned when nothing has been stored yet.
        return this.context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).getStringSet(KEY_PUSH_CREATORS, new HashSet<String>());
    }

    /**
     * Hands a push that arrived to a listener made by each registered creator.
     */
    public void onPushNotificationReceived(PushData pushData)
    {
        // A new creator is built for each push and each class name, so creators keep no state
        // between pushes.
        for (String className : getPushNotificationListenerCreators())
        {
            try
            {
                // Each creator class needs a no-argument constructor that reflection can call; if
                // a class is missing or can't be built, only that one is skipped and the others
                // still get the push.
                PushNotificationListenerCreator creator = (PushNotificationListenerCreator) Class.forName(className).getDeclaredConstructor().newInstance();
                creator.createPushNotificationListener(this.context).onPushNotificationReceived(pushData);
            }
            catch (ReflectiveOperationException e)
            {
                // a creator that is gone no longer gets pushes
            }
        }
    }

    // ---------------------------------- Data ---------------------------------- //

    public List<Title> getTitles()
    {
        // Any failure gives an empty list, so callers can iterate without a null check.
        return query(new Callable<List<Title>>()
        {
            @Override
            public List<Title> call() throws SQLException
            {
                return KioskKitController.this.dataController.getTitleDao().getDao().queryForAll();
            }
        }, new ArrayList<Title>());
    }

    public Title getTitleWithId(final String titleId)
    {
        return query(new Callable<Title>()
        {
            @Override
            public Title call() throws SQLException
            {
                // Null both when the id is not stored and when the query fails.
                return KioskKitController.this.dataController.getTitleDao().getDao().queryForId(titleId);
            }
        }, null);
    }

    public Issue getIssue(final String issueId)
    {
        return query(new Callable<Issue>()
        {
            @Override
            public Issue call() throws SQLException
            {
                return KioskKitController.this.dataController.getIssueDao().getDao().queryForId(issueId);
            }
        }, null);
    }

    public Collection<Issue> getAllIssues()
    {
        return query(new Callable<Collection<Issue>>()
        {
            @Override
            public Collection<Issue> call() throws SQLException
            {
                return KioskKitController.this.dataController.getIssueDao().getDao().queryForAll();
            }
        }, new ArrayList<Issue>());
    }

    public void saveIssue(Issue issue)
    {
        saveIssue(issue, false);
    }

    /**
     * @param shouldUpdateIssueDate whether the issue's update date becomes now
     */
    public void saveIssue(final Issue issue, boolean shouldUpdateIssueDate)
    {
        // The date is set on the passed object before writing, so the caller's Issue shows it too.
        if (shouldUpdateIssueDate)
        {
            issue.setUpdateDate(new Date());
        }
        query(new Callable<Object>()
        {
            @Override
            public Object call() throws SQLException
            {
                // query swallows a failure here, so the caller can't tell whether the issue was
                // stored.
                return KioskKitController.this.dataController.getIssueDao().getDao().createOrUpdate(issue);
            }
        }, null);
    }

    public void saveIssues(List<Issue> issues)
    {
        saveIssues(issues, false);
    }

    public void saveIssues(List<Issue> issues, boolean shouldUpdateIssueDate)
    {
        // Each issue is written by its own call, so a failure drops only that issue.
        for (Issue issue : issues)
        {
            saveIssue(issue, shouldUpdateIssueDate);
        }
    }

    public void saveSources(final List<Source> sources)
    {
        query(new Callable<Object>()
        {
            @Override
            public Object call() throws SQLException
            {
                // The whole batch runs in one callable, so unlike saveIssues the first failure
                // skips the rest of the sources.
                for (Source source : sources)
                {
                    KioskKitController.this.dataController.getSourceDao().getDao().createOrUpdate(source);
                }
                return null;
            }
        }, null);
    }

    /**
     * Errors are caught per title, so one bad title does not stop the others from being stored.
     */
    void saveTitles(List<Title> titles)
    {
        for (Title title : titles)
        {
            try
            {
                this.dataController.getTitleDao().getDao().createOrUpdate(title);
            }
            catch (SQLException e)
            {
                // the title is not stored
            }
        }
    }

    /**
     * Asks for the titles again when an issue names a title that is not stored yet.
     */
    public void handleIssueInfos(List<IssueInfo> issueInfos)
    {
        // The stored titles are read once and looked up by id for every issue.
        HashMap<String, Title> titles = titlesById(getTitles());
        for (IssueInfo issueInfo : issueInfos)
        {
            // Stops at the first issue whose title is unknown, so at most one titles request goes
            // out, however many issues are affected.
            if (!titles.containsKey(issueInfo.getTitleBundleId()))
            {
                requestTitles();
                return;
            }
        }
    }

    public void notifyIssuesChanged()
    {
        // A null error means every controller listener gets onIssueListUpdated on the main thread.
        handler.post(new ListenersNotifier(null));
    }

    public void notifySubscriptionsChanged()
    {
        // Called directly on the caller's thread rather than posted to the handler.
        for (KioskKitSubscriptionsListener listener : this.subscriptionsListeners)
        {
            listener.onSubscriptionsChanged();
        }
    }

    public void clearSubscriptionPurchasing(String subscriptionId)
    {
        this.purchasingSubscriptions.remove(subscriptionId);
    }

    // ---------------------------------- Images ---------------------------------- //

    public String getImageUrl(String imageId, Point size)
    {
        // Only builds the URL for an image id at the given width and height; no request is sent.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", imageId);
        params.put("w", size.x);
        params.put("h", size.y);
        return this.connection.buildURLRequest(AFDPConnectionRequest.AFDPConnectionRequestImage, params);
    }

    public String getUrlForImageTitleWithId(String titleId, Point size)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Same image request, but keyed by title instead of by image id.
        params.put("title", titleId);
        params.put("w", size.x);
        params.put("h", size.y);
        return this.connection.buildURLRequest(AFDPConnectionRequest.AFDPConnectionRequestImage, params);
    }

    // ---------------------------------- Reader ---------------------------------- //

    /**
     * @return what the login answer gave under "education", or null
     */
    public Object getEducationData()
    {
        return this.loginAnswer != null ? this.loginAnswer.get("education") : null;
    }

    /**
     * @return what the login answer gave under "annotation", or null
     */
    public Object getAnnotationData()
    {
        return this.loginAnswer != null ? this.loginAnswer.get("annotation") : null;
    }

    public Object getUserData()
    {
        // Comes from the connection helper, not from the stored login answer.
        return this.connection.getUserData();
    }

    // ---------------------------------- Helpers ---------------------------------- //

    /**
     * @return the titles by id
     */
    static HashMap<String, Title> titlesById(List<Title> titles)
    {
        // If two titles share an id, the later one in the list wins.
        HashMap<String, Title> map = new HashMap<String, Title>();
        for (Title title : titles)
        {
            map.put(title.getId(), title);
        }
        return map;
    }

    static void handleIssueInfo(KioskKitController controller, IssueInfo issueInfo)
    {
        // Wraps the single info so the same unknown-title check applies.
        controller.handleIssueInfos(Collections.singletonList(issueInfo));
    }

    /**
     * Tells the controller listeners that the data of these issues may be removed.
     */
    static void notifyRemovableIssueData(KioskKitController controller, ArrayList<Issue> issues)
    {
        // Posted, so the controller listeners hear of it on the main thread.
        handler.post(new RemovableIssueDataNotifier(controller, issues));
    }

    /**
     * Any exception, not only SQLException, is turned into the fallback value, so DB errors never
     * reach callers.
     */
    private <T> T query(Callable<T> callable, T failed)
    {
        try
        {
            return callable.call();
        }
        catch (Exception e)
        {
            return failed;
        }
    }

    /**
     * Stores the issues of an answer with their sources, for those whose title is known.
     */
    List<Issue> storeIssueInfos(List<IssueInfo> issueInfos)
    {
        // The titles are read once before the loop, so titles added during this call are not seen
        // here.
        HashMap<String, Title> titles = titlesById(getTitles());
        List<Issue> issues = new ArrayList<Issue>();
        List<Source> sources = new ArrayList<Source>();
        Gson gson = new Gson();
        for (IssueInfo issueInfo : issueInfos)
        {
            Title title = titles.get(issueInfo.getTitleBundleId());
            // An info whose title is not stored is skipped, as is one that
            // Issue.getIssueFromIssueInfo turns into null.
            Issue issue = title != null ? Issue.getIssueFromIssueInfo(issueInfo, title, gson) : null;
            if (issue != null)
            {
                issues.add(issue);
                // Sources are only built for issues that are kept, so no source refers to a
                // skipped issue.
                for (SourceInfo sourceInfo : issueInfo.getSourceInfos())
                {
                    sources.add(new Source(issue, sourceInfo));
                }
            }
        }
        // Runs after the loop. For example, with five infos of which two name an unknown title,
        // three issues are stored and one titles request is sent; the other two wait for a later
        // answer.
        handleIssueInfos(issueInfos);
        // Issues are written before their sources.
        saveIssues(issues);
        saveSources(sources);
        return issues;
    }

    /**
     * Sends an app store purchase to the server, which adds the issue (or the subscription) to the user.
     */
    private void addPurchase(AFDPConnectionRequest request, String id, String subscriptionId, String receipt, OnIssueAddedListener issueListener,
            OnSubscriptionAddedListener subscriptionListener)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id is sent as the issue for an add-issue request and as the title for any other
        // request.
        params.put(request == AFDPConnectionRequest.AFDPConnectionRequestAddIssue ? "issue" : "title", id);
        // The subscription id goes out as the product; it is null for issues.
        params.put("product", subscriptionId);
        params.put("receipt", receipt);
        this.connection.request(request, params, new PurchaseRequestListener(id, subscriptionId, issueListener, subscriptionListener));
    }

    /**
     * Tells the controller listeners that the issue list changed, or that the login failed.
     */
    private class ListenersNotifier implements Runnable
    {
        /**
         * Null means success and selects onIssueListUpdated; otherwise each listener gets onError.
         */
        private final ConnectionError error;

        ListenersNotifier(ConnectionError error)
        {
            this.error = error;
        }

        @Override
        public void run()
        {
            for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners)
            {
                if (this.error == null)
                {
                    listener.onIssueListUpdated(KioskKitController.this);
                }
                else
                {
                    listener.onError(KioskKitController.this, this.error);
                }
            }
        }
    }

    private class LoginRequestListener implements ConnectionHelper.ConnectionRequestListener
    {
        @Override
        public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error)
        {
            // Every failure is reported through the notifiers and ends the login handling.
            if (error.getType() != ConnectionErrorType.NoError)
            {
                // An unlinked account gets its own notice first, then the general login failure,
                // in this order on the main looper.
                if (error.getType() == ConnectionErrorType.AccountUnlinkedError)
                {
                    handler.post(new AccountUnlinkedNotifier(KioskKitController.this, error));
                }
                handler.post(new LoginFailedNotifier(KioskKitController.this, error));
                return;
            }
            // Kept before the session is opened so the education and annotation data are available
            // from here on.
            KioskKitController.this.loginAnswer = answer;
            // The session is opened from the answer before the issue requests below are sent.
            KioskKitController.this.connection.openSession(answer);
            // The login answer carries the titles, so the titles parser runs on it directly. It
            // stores them before the listeners are told and before getTitles reads them below.
            new TitlesRequestListener().onRequestCompleted(answer, error);
            for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners)
            {
                listener.onLoginCompleted(KioskKitController.this);
            }
            // Reads from the database, so titles stored by earlier logins are included as well.
            for (Title title : getTitles())
            {
                requestIssuesForTitleWithId(title.getId(), null);
            }
        }
    }

    private class TitlesRequestListener implements ConnectionHelper.ConnectionRequestListener
    {
        @Override
        public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error)
        {
            // A failed titles request is dropped without telling anyone.
            if (error.getType() == ConnectionErrorType.NoError)
            {
                List<Title> titles = new ArrayList<Title>();
                // A missing "titles" entry gives an empty list, so nothing is stored.
                for (HashMap<String, Object> map : CollectionsUtils.optHashMapListFromMap(answer, "titles", new ArrayList<HashMap<String, Object>>()))
                {
                    titles.add(Title.getTitleFromTitleInfo(new TitleInfo(map)));
                }
                saveTitles(titles);
                // Posted after saving, so listeners reading the database see the new titles.
                handler.post(new TitlesUpdatedNotifier(KioskKitController.this));
            }
        }
    }

    /**
     * Stores the issues of a title (or of the user's library) off the main thread, then tells the listener and
     * the controller listeners.
     */
    private class IssuesRequestListener implements ConnectionHelper.ConnectionRequestListener
    {
        private final String titleId;

        private final KioskKitIssuesListener listener;

        IssuesRequestListener(String titleId, KioskKitIssuesListener listener)
        {
            this.titleId = titleId;
            this.listener = listener;
        }

        @Override
        public void onRequestCompleted(HashMap<String, Object> answer, final ConnectionError error)
        {
            // The answer is parsed on the thread the connection calls back on; the error is passed
            // along untouched.
            final List<IssueInfo> issueInfos = KioskKitController.this.connection.parseIssueInfos(answer, "issues");
            // Storing happens in doInBackground; onPostExecute then gets the issues that were
            // stored.
            new StoreIssuesTask(this.titleId, this.listener, issueInfos, error).submit();
        }
    }

    private class StoreIssuesTask extends com.ralvavan.utils.BaseAsyncTask<Void, Void, List<Issue>>
    {
        private final String titleId;

        private final KioskKitIssuesListener listener;

        private final List<IssueInfo> issueInfos;

        private final ConnectionError error;

        StoreIssuesTask(String titleId, KioskKitIssuesListener listener, List<IssueInfo> issueInfos, ConnectionError error)
        {
            this.titleId = titleId;
            this.listener = listener;
            this.issueInfos = issueInfos;
            this.error = error;
        }

        @Override
        protected List<Issue> doInBackground(Void... params)
        {
            // Only issues with a stored title come back, so the list can be shorter than the
            // answer.
            return storeIssueInfos(this.issueInfos);
        }

        @Override
        protected void onPostExecute(List<Issue> issues)
        {
            if (this.listener != null)
            {
                // The Title is read after storing. It is null for the library request, where no
                // title id was given.
                this.listener.onIssuesUpdated(this.titleId != null ? getTitleWithId(this.titleId) : null, issues, this.error);
            }
            // The controller listeners are run directly here, not posted.
            if (this.error.getType() == ConnectionErrorType.NoError)
            {
                new ListenersNotifier(null).run();
            }
            else
            {
                new ListenersNotifier(this.error).run();
            }
        }
    }

    /**
     * Stores the source the server sent in place of the issue's one with the same id.
     */
    private class SourceRequestListener implements ConnectionHelper.ConnectionRequestListener
    {
        private final Issue issue;

        private final KioskKitSourceListener listener;

        SourceRequestListener(Issue issue, KioskKitSourceListener listener)
        {
            this.issue = issue;
            this.listener = listener;
        }

        @Override
        public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error)
        {
            Source source = null;
            // A missing "sources" entry gives an empty list, which is handled below as a missing
            // source.
            List<HashMap<String, Object>> maps = CollectionsUtils.optHashMapListFromMap(answer, "sources", new ArrayList<HashMap<String, Object>>());
            if (error.getType() == ConnectionErrorType.NoError && !maps.isEmpty())
            {
                // Only the first source of the answer is used, together with the device UUID and
                // the app's package name.
                source = new Source(this.issue, new SourceInfo(maps.get(0), KioskKitController.this.connection.getDeviceUUID(),
                        KioskKitController.this.context.getPackageName()));
                List<Source> sources = new ArrayList<Source>();
                // Replaces the source that has the same id. For example, sources s1 and s2 with a
                // new s2 become s1 and the new s2, while a new s3 is added as a third source.
                for (Source old : this.issue.getForeignSources())
                {
                    if (!old.getId().equals(source.getId()))
                    {
                        sources.add(old);
                    }
                }
                sources.add(source);
                this.issue.setSources(sources);
                // Only the new source is written; the issue row itself is not saved here.
                saveSources(Collections.singletonList(source));
            }
            else if (error.getType() == ConnectionErrorType.NoError)
            {
                // A successful answer without sources becomes IssueNotFoundError, so the listener
                // never gets NoError with a null source.
                error = new ConnectionError(ConnectionErrorType.IssueNotFoundError, "no source");
            }
            if (this.listener != null)
            {
                this.listener.onSourceRetrieved(this.issue, source, error);
            }
        }
    }

    /**
     * What the app store billing answered: unpaid fails the purchase, paid goes to the server.
     */
    private class PurchaseResult implements BillingStandIn.PurchaseCallback
    {
        private final AFDPConnectionRequest request;

        private final String id;

        private final String subscriptionId;

        private final OnIssueAddedListener issueListener;

        private final OnSubscriptionAddedListener subscriptionListener;

        PurchaseResult(AFDPConnectionRequest request, String id, String subscriptionId, OnIssueAddedListener issueListener,
                OnSubscriptionAddedListener subscriptionListener)
        {
            this.request = request;
            this.id = id;
            this.subscriptionId = subscriptionId;
            this.issueListener = issueListener;
            this.subscriptionListener = subscriptionListener;
        }

        @Override
        public void onPurchaseResult(String productId, boolean paid, String receipt)
        {
            // Paid purchases go to the server with the receipt, and the listener is told from the
            // server answer instead.
            if (paid)
            {
                addPurchase(this.request, this.id, this.subscriptionId, receipt, this.issueListener, this.subscriptionListener);
                return;
            }
            // An unpaid result never reaches the server; the listener gets PurchaseNotPaidError
            // with the billing product id.
            ConnectionError error = new ConnectionError(ConnectionErrorType.PurchaseNotPaidError, "not paid");
            if (this.issueListener != null)
            {
                this.issueListener.onIssueAdded(this.id, error, productId);
            }
            else
            {
                // The pending mark is dropped before telling the listener, so it sees the
                // subscription as no longer being bought.
                clearSubscriptionPurchasing(this.subscriptionId);
                this.subscriptionListener.onSubscriptionAdded(this.id, this.subscriptionId, error, productId);
            }
        }
    }

    private class PurchaseRequestListener implements ConnectionHelper.ConnectionRequestListener
    {
        private final String id;

        private final String subscriptionId;

        private final OnIssueAddedListener issueListener;

        private final OnSubscriptionAddedListener subscriptionListener;

        PurchaseRequestListener(String id, String subscriptionId, OnIssueAddedListener issueListener, OnSubscriptionAddedListener subscriptionListener)
        {
            this.id = id;
            this.subscriptionId = subscriptionId;
            this.issueListener = issueListener;
            this.subscriptionListener = subscriptionListener;
        }

        @Override
        public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error)
        {
            // The product id is taken from the server answer, or is empty when the answer has
            // none.
            String productId = CollectionsUtils.optStringFromMap(answer, "product", "");
            // A non-null issue listener means this was an issue purchase; otherwise the
            // subscription listener is told.
            if (this.issueListener != null)
            {
                this.issueListener.onIssueAdded(this.id, error, productId);
            }
            else
            {
                this.subscriptionListener.onSubscriptionAdded(this.id, this.subscriptionId, error, productId);
            }
        }
    }

    private class PushRequestListener implements ConnectionHelper.ConnectionRequestListener
    {
        private final KioskKitPushNotificationsSubscriptionListener subscriptionListener;

        private final KioskKitPushNotificationsUpdateListener updateListener;

        private final KioskKitPushNotificationsUnsubscriptionListener unsubscriptionListener;

        PushRequestListener(KioskKitPushNotificationsSubscriptionListener subscriptionListener, KioskKitPushNotificationsUpdateListener updateListener,
                KioskKitPushNotificationsUnsubscriptionListener unsubscriptionListener)
        {
            this.subscriptionListener = subscriptionListener;
            this.updateListener = updateListener;
            this.unsubscriptionListener = unsubscriptionListener;
        }

        @Override
        public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error)
        {
            // One success flag serves all three listeners; the request methods of this class set
            // only one of them per request.
            boolean success = error.getType() == ConnectionErrorType.NoError;
            if (this.subscriptionListener != null)
            {
                if (success)
                {
                    this.subscriptionListener.onPushNotificationsSubscriptionCompleted();
                }
                else
                {
                    this.subscriptionListener.onPushNotificationsSubscriptionFailed(error);
                }
            }
            if (this.updateListener != null)
            {
                if (success)
                {
                    this.updateListener.onPushNotificationsUpdateCompleted();
                }
                else
                {
                    this.updateListener.onPushNotificationsUpdateFailed(error);
                }
            }
            if (this.unsubscriptionListener != null)
            {
                if (success)
                {
                    this.unsubscriptionListener.onPushNotificationsUnsubscriptionCompleted();
                }
                else
                {
                    this.unsubscriptionListener.onPushNotificationsUnsubscriptionFailed(error);
                }
            }
        }
    }
}
