/*
 * Sends the app's requests to the store server and keeps the session state they depend on. A
 * request's URL is built on the caller's thread by buildURLRequest, which merges the device UUID,
 * the session token and screen traits with the caller's parameters. The HTTP call and the JSON
 * parsing then run on one background thread, and the listener is posted back to the main looper
 * with the parsed map and a ConnectionError. openSession and closeSession change the session, the
 * tester flag and the UserData that later URLs carry, so a session opened after a request was sent
 * does not reach that request. The server URL and the device UUID live in one private preferences
 * file.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.web.AsyncHTTPRequest.HTTPRequestMethodType;
import com.ralvavan.utils.web.HTTPRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link with the store server: builds its URLs from the server URL setting, sends the requests off the main
 * thread and hands the answers back on it, and keeps the session and the user data.
 */
public class ConnectionHelper
{
    /**
     * The requests of the store server, each with its path.
     */
    public static enum AFDPConnectionRequest
    {
        /**
         * Only the path of a constant is appended to the server URL, so a value with a slash such
         * as push/register addresses a sub path; the constant's name is never written into the
         * URL.
         */
        AFDPConnectionRequestLogin("login"), AFDPConnectionRequestTitles("titles"), AFDPConnectionRequestIssues("issues"),
        AFDPConnectionRequestIssue("issue"), AFDPConnectionRequestSource("source"), AFDPConnectionRequestSearch("search"),
        AFDPConnectionRequestLibrary("library"), AFDPConnectionRequestAddIssue("purchase"),
        AFDPConnectionRequestAddSubscription("subscription"), AFDPConnectionRequestReset("reset"),
        AFDPConnectionRequestPushRegister("push/register"), AFDPConnectionRequestPushUnregister("push/unregister"),
        AFDPConnectionRequestImage("image"), AFDPConnectionRequestStats("stats");

        private final String path;

        AFDPConnectionRequest(String path)
        {
            this.path = path;
        }
    }

    /**
     * Told on the main thread with the server's answer, or an error.
     */
    public interface ConnectionRequestListener
    {
        /**
         * answer is null when the HTTP call failed or the body could not be parsed as JSON. error
         * is NoError only when a map came back without an error entry, so a listener should check
         * the error type before reading answer.
         */
        void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error);
    }

    /**
     * What the session knows of its user; handed to the reader as its user data.
     */
    public static class UserData implements com.ralvavan.dp.reader.model.UserData
    {
        private static final long serialVersionUID = 1L;

        /**
         * The device UUID, sent as the user parameter of every URL through getCryptedLogin.
         */
        private final String userId;

        /**
         * openSession puts true for each subscription of a login answer and entries are never
         * removed here; closeSession instead swaps in a fresh UserData.
         */
        private final HashMap<String, Boolean> subscriptions = new HashMap<String, Boolean>();

        UserData(String userId)
        {
            this.userId = userId;
        }

        @Override
        public String getCryptedLogin()
        {
            return this.userId;
        }

        public void setSubscriptionValid(String subscriptionId, boolean valid)
        {
            this.subscriptions.put(subscriptionId, valid);
        }
    }

    /**
     * Name of the private preferences file that holds both the server URL setting and the device
     * UUID.
     */
    private static final String PREFS = "KioskKitConnectionPrefs";

    private static final String KEY_SERVER_URL = "storeServerUrl";

    private static final String KEY_DEVICE_UUID = "deviceUUID";

    /**
     * Built once from the application context, so the helper does not keep alive the Activity or
     * Service that first asked for it.
     */
    private static ConnectionHelper instance;

    private final Context context;

    /**
     * A single worker thread: requests run one after another in the order they were sent, so a
     * slow request delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Posts listener calls back to the main thread, whatever thread request was called on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Session token of the last login answer; null means no session, and then URLs carry no
     * session parameter.
     */
    private String session;

    private boolean tester;

    private UserData userData;

    public static synchronized ConnectionHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ConnectionHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ConnectionHelper(Context context)
    {
        this.context = context;
        // Reading the UUID here creates and stores it on first use, so the user id is fixed from
        // the first getInstance on.
        this.userData = new UserData(getDeviceUUID());
    }

    // ---------------------------------- Settings ---------------------------------- //

    /**
     * The store server URL: the stored setting, else the afdpkk_store_server_url resource.
     */
    public String getServerURL()
    {
        String url = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
        // Only an absent setting falls back to the resource string.
        if (url == null)
        {
            url = this.context.getString(R.string.afdpkk_store_server_url);
        }
        // Example: a URL ending in api gets a slash, so the issues request becomes api/issues; a
        // URL already ending in a slash is kept as is, so no double slash appears.
        return url.endsWith("/") ? url : url + "/";
    }

    public void setServerURL(String url)
    {
        // commit writes before returning, so the next URL built already uses the new server.
        this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SERVER_URL, url).commit();
    }

    /**
     * An id made once for this installation; the store server knows the user by it.
     */
    public String getDeviceUUID()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        // Made and stored only when absent, so the id stays the same across launches until the
        // app's data is cleared.
        if (uuid == null)
        {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    // ---------------------------------- Session ---------------------------------- //

    public boolean isTester()
    {
        return this.tester;
    }

    public boolean isSessionOpened()
    {
        return this.session != null;
    }

    /**
     * Keeps the session of a login answer: its token, the tester flag and the valid subscriptions.
     */
    public void openSession(HashMap<String, Object> answer)
    {
        // A login answer without a session key leaves session null, so isSessionOpened still
        // reports false after this call.
        this.session = CollectionsUtils.optStringFromMap(answer, "session", null);
        this.tester = CollectionsUtils.optBooleanFromMap(answer, "tester", false);
        // Subscriptions are only added: ones from an earlier login stay marked valid until
        // closeSession replaces the user data, and a missing list adds nothing.
        for (String subscriptionId : CollectionsUtils.optStringListFromMap(answer, "subscriptions", new ArrayList<String>()))
        {
            this.userData.setSubscriptionValid(subscriptionId, true);
        }
    }

    public void closeSession()
    {
        this.session = null;
        this.tester = false;
        // A fresh UserData under the same device UUID drops the subscriptions while the user
        // parameter of later URLs stays the same.
        this.userData = new UserData(getDeviceUUID());
    }

    public UserData getUserData()
    {
        return this.userData;
    }

    // ---------------------------------- Requests ---------------------------------- //

    /**
     * @return the URL of a request, with the device and session parameters and the given ones, URL-encoded
     */
    public String buildURLRequest(AFDPConnectionRequest request, HashMap<String, Object> params)
    {
        // Device parameters go in first and the caller's params after, so a caller key such as
        // size overrides the computed one.
        HashMap<String, Object> all = new HashMap<String, Object>();
        all.put("user", this.userData.getCryptedLogin());
        // Without an open session the key is left out rather than sent empty.
        if (this.session != null)
        {
            all.put("session", this.session);
        }
        all.put("density", getDeviceDensity(this.context));
        all.put("size", getDeviceSizeType(this.context));
        all.put("diagonal", DeviceUtils.getDeviceDiagonalInches(this.context));
        if (params != null)
        {
            all.putAll(params);
        }
        // The path follows the slash-terminated server URL directly.
        StringBuilder url = new StringBuilder(getServerURL()).append(request.path);
        char separator = '?';
        try
        {
            // Parameter order in the URL follows the HashMap's iteration and is not fixed from one
            // call to the next.
            for (Map.Entry<String, Object> entry : all.entrySet())
            {
                // Null values are skipped, so a caller can leave a parameter out by putting null,
                // and the separator turns to & only after the first parameter written. Only values
                // go through URLEncoder; keys are written as they are, so they must already be URL
                // safe.
                if (entry.getValue() != null)
                {
                    url.append(separator).append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    separator = '&';
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always there
        }
        return url.toString();
    }

    /**
     * Sends a request off the main thread; the listener gets the answer (or the error) on the main thread.
     */
    public void request(final AFDPConnectionRequest request, final HashMap<String, Object> params, final ConnectionRequestListener listener)
    {
        // The URL is built here, on the calling thread, so it carries the session and settings as
        // they are at call time.
        final String url = buildURLRequest(request, params);
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String, Object> answer = null;
                ConnectionError error;
                // A GET with no body; connect blocks, which is why it runs on the executor.
                HTTPRequest httpRequest = new HTTPRequest(url, HTTPRequestMethodType.GET, null);
                httpRequest.connect();
                // A failed HTTP call gives a NetworkError with the HTTP error text and a null
                // answer.
                if (!httpRequest.isSuccess())
                {
                    error = new ConnectionError(ConnectionError.ConnectionErrorType.NetworkError, "HTTP error " + httpRequest.getError());
                }
                else
                {
                    try
                    {
                        // A JSON object body becomes a map; a body that is not valid JSON throws
                        // JsonParseException and is treated as a null answer below.
                        answer = new Gson().fromJson(httpRequest.getResponseResult(), HashMap.class);
                    }
                    catch (JsonParseException e)
                    {
                        answer = null;
                    }
                    // The server can report a failure inside a successful HTTP answer as an error
                    // object, whose type and message are read as strings.
                    Map<?, ?> errorMap = answer == null ? null : (Map<?, ?>) answer.get("error");
                    // Three outcomes: no map gives NetworkError with Invalid answer, a map without
                    // error gives NoError with an empty message, and a map with error gives the
                    // factory's type, where an unknown type name becomes ServerError.
                    error = answer == null ? new ConnectionError(ConnectionError.ConnectionErrorType.NetworkError, "Invalid answer")
                            : errorMap == null ? new ConnectionError(ConnectionError.ConnectionErrorType.NoError, "")
                            : ConnectionErrorFactory.getInstance(context).getError(String.valueOf(errorMap.get("type")),
                                    String.valueOf(errorMap.get("message")));
                }
                // Effectively final copies for the Runnable posted below.
                final HashMap<String, Object> finalAnswer = answer;
                final ConnectionError finalError = error;
                ConnectionHelper.this.mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null listener just drops the result, so a request can be sent without
                        // waiting for its answer.
                        if (listener != null)
                        {
                            listener.onRequestCompleted(finalAnswer, finalError);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return the issues listed under the key of an answer (none for a null answer)
     */
    public List<IssueInfo> parseIssueInfos(HashMap<String, Object> answer, String key)
    {
        // Each map gets the device UUID and the package name, which IssueInfo hands on to every
        // SourceInfo; a missing key also yields an empty list.
        List<IssueInfo> issueInfos = new ArrayList<IssueInfo>();
        for (HashMap<String, Object> map : CollectionsUtils.optHashMapListFromMap(answer, key, new ArrayList<HashMap<String, Object>>()))
        {
            issueInfos.add(new IssueInfo(map, getDeviceUUID(), this.context.getPackageName()));
        }
        return issueInfos;
    }

    // ---------------------------------- Device ---------------------------------- //

    /**
     * @return ldpi, mdpi, hdpi, xhdpi or xxhdpi, from the screen density
     */
    public static String getDeviceDensity(Context context)
    {
        // Each bucket takes every dpi up to its limit, so values between the standard ones round
        // up: 213 dpi falls in hdpi, and anything above 320, such as 400, is xxhdpi.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW)
        {
            return "ldpi";
        }
        else if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
        {
            return "mdpi";
        }
        else if (dpi <= DisplayMetrics.DENSITY_HIGH)
        {
            return "hdpi";
        }
        else if (dpi <= DisplayMetrics.DENSITY_XHIGH)
        {
            return "xhdpi";
        }
        return "xxhdpi";
    }

    /**
     * @return small, normal, large or xlarge, from the screen layout size
     */
    public static String getDeviceSizeType(Context context)
    {
        // Only the size bits of screenLayout are compared; an undefined size and a normal size
        // both give normal.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "normal";
        }
    }
}
