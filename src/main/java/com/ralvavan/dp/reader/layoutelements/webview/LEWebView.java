/*
 * Shows one page element's HTML content in an embedded WebView, with a cover image over it and a
 * spinner on top. The constructor posts view creation to a handler. onPreload posts configuration
 * and, for preloaded elements, the load. Otherwise onLoad starts the load. When the page finishes,
 * injected helper scripts probe it. setContentLoaded then reveals the WebView, either directly for
 * non-compliant pages or on a "readyToDisplay" action. Touch handling picks, per gesture, whether
 * the WebView scrolls or the shared event well gets the gesture, using configured scrollable zones
 * and scroll geometry read back from the page.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.SaveScoreTask;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.CanvasUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.github.jiboo.dwiinaar.bitmapmanager.BitmapPool;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Layout element hosting a WebView, an overlay image and a progress bar. It also receives
 * animation callbacks, score-save results and action results.
 */
@TargetApi(19)
public class LEWebView extends LayoutElement<LEWebViewDescription> implements Animation.AnimationListener, SaveScoreTask.SaveScoreListener, ActionListener<AveActionDescription> {
    /**
     * Created inside initViews, which runs from a posted runnable, so it is null until that runs;
     * setBounds, revealRunnable and the activity pause/resume hooks check for that.
     */
    public CustomWebView webView;
    /**
     * Overlay drawn above the WebView. It shows either the configured alternate image or a
     * snapshot of the WebView taken into placeholderBitmap.
     */
    protected AsyncImageView alternateImage;
    protected ProgressBar progressBar;
    /**
     * Returned by getEventWellListener; the touch code compares it against the event well's
     * registered handlers to decide whether this element owns a touch.
     */
    protected LEWebViewGestureHandler webActionListener;

    /**
     * Shared by every instance: the first quizz element whose settings carry a controller listener
     * creates and starts it, and later loads reuse it.
     */
    protected static QuizzWebServer webServer;

    /**
     * Set once the page has answered the compliance probe sent from onPageFinished; until then
     * setVisibility does not forward visibility to the page.
     */
    private boolean afdpCompliant = false;
    /**
     * Last visibility value sent to the page's afdp.setIsVisible, so setJsVisible only sends
     * changes.
     */
    private boolean jsVisible = false;

    /**
     * Pooled 512x512 bitmap obtained in onPreload when there is no alternate image, refilled by
     * showPlaceholder, returned to the pool in onDestroy.
     */
    protected Bitmap placeholderBitmap = null;
    protected float currentScale = 1;
    /**
     * -1 means no scale change has been reported yet; the first onScaleChanged value becomes the
     * baseline, and currentScale / initialScale maps touches onto zone fractions.
     */
    protected float initialScale = -1;

    /**
     * Set when loadContent runs before the view has a size; onLayout retries the load once width
     * and height are positive.
     */
    protected boolean pendingLoad = false;
    /**
     * Computed in onPreload; when true the overlay shows the configured image and is also shown on
     * page load errors.
     */
    protected boolean hasAlternateImage = false;
    /**
     * True once the page reported it is ready. It gates touch handling, the reveal and
     * snapshotting.
     */
    protected boolean contentLoaded = false;
    /**
     * True between onStart and onPause; decides whether a page that becomes ready is revealed
     * right away.
     */
    protected boolean started = false;

    /**
     * Set by every invalidate override so showPlaceholder only re-snapshots the WebView when its
     * content may have changed since the last snapshot.
     */
    protected boolean needsRedraw = false;
    /**
     * Direction picked on the first qualifying move of a gesture and reused for the rest of it;
     * reset to null on ACTION_DOWN.
     */
    protected LEWebViewDescription.ScrollableZone.Dir currentScrollDir = null;
    /**
     * Per-gesture cache of scroll geometry keyed by element id, filled by fetchScrollInfo and
     * cleared on each ACTION_DOWN.
     */
    protected final Map<String, ScrollInfo> scrollInfos = new HashMap<String, ScrollInfo>();
    protected final TouchHooks touchHooks = new TouchHooks();
    /**
     * Locked by fetchScrollInfo before it asks the page for scroll data and unlocked by the
     * TouchHooks callbacks when the page answers.
     */
    protected final LEDraw.AtomicLock scrollLock = new LEDraw.AtomicLock(false);

    @SuppressLint("UseSparseArrays")
    protected Map<Integer, DictRequestListener> dictListeners = new HashMap<Integer, DictRequestListener>();
    protected Integer dictRequestId = 0;
    /**
     * All view work and JavaScript-originated work is posted here so it runs on this handler's
     * thread in posting order.
     */
    public Handler handler;

    /**
     * Alpha fade from 0 to 1 over 375 ms; this element is its listener and clears the WebView's
     * animation when it ends.
     */
    protected AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f) {
        {
            setDuration(375);
            setInterpolator(new AccelerateInterpolator());
            setFillBefore(true);
            setFillEnabled(true);
        }
    };

    /**
     * Scheduled by setFactorScale. It resizes the WebView to the current bounds and makes it
     * VISIBLE at alpha 0.01, so it lays out and draws while the overlay still covers it. After 100
     * ms it fades the overlay away and resumes the WebView.
     */
    private Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            if(webView != null) {
                webView.setLayoutParams(new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height));
                webView.requestLayout();

                webView.setVisibility(View.VISIBLE);
                webView.setAlpha(0.01f);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWebContent(true);
                        webView.onResume();
                    }
                }, 100);
            }
        }
    };

    /**
     * Child views are not built here but in a posted initViews. Work that is posted later, such as
     * onPreload's runnable, runs after them because the handler keeps posting order.
     */
    public LEWebView(Context context) {
        super(context);

        fadeAnimation.setAnimationListener(this);
        webActionListener = new LEWebViewGestureHandler(this);

        handler = SafeHandler.getInstance().createHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });

    }

    /**
     * The order of addView sets the z-order: WebView at the bottom, overlay image above it,
     * spinner on top. Sizes come from _bounds as they are when this runs.
     */
    public final void initViews() {
        addView(this.webView = new CustomWebView(getContext()) {
            {
                setLayoutParams(new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height));
                setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                setPadding(0, 0, 0, 0);
                setFocusable(true);

                setWebViewClient(new LEWebViewClient());
                // With the preloadPages flag, the chrome client consumes console messages by
                // returning true and keeps default alert handling; otherwise a plain chrome client
                // is used.
                if(ReaderConfig.preloadPages) {
                    setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            return true;
                        }

                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                            return super.onJsAlert(view, url, message, result);
                        }
                    });
                } else {
                    setWebChromeClient(new WebChromeClient());
                }
            }
        });

        addView(this.alternateImage = new AsyncImageView(getContext()) {
            {
                setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Visibility depends on hasAlternateImage at the time this runs; later onPreload
                // decides what the overlay actually holds.
                setVisibility(hasAlternateImage ? View.VISIBLE : View.GONE);
                setScaleType(ScaleType.FIT_XY);
            }
        });

        addView(this.progressBar = new ProgressBar(getContext()) {
            {
                setIndeterminate(true);
                setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("NewApi")
    public final void configureWebView() {
        webView.setEnabled(_layoutElementDescription.isUserInteractionEnable() && !isBlockGesture());

        webView.getSettings().setSupportZoom(_layoutElementDescription.canScale());
        webView.getSettings().setBuiltInZoomControls(_layoutElementDescription.canScale());

        webView.setBackgroundColor(_layoutElementDescription.isBackgroundTransparent() ? Color.TRANSPARENT : _layoutElementDescription.getBackgroundColor());

        if (_layoutElementDescription.canScroll()) {
            webView.setHorizontalScrollBarEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
        } else {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
        }

        // Bridges named WebViewJsInterface, WebViewOptionsInterface and AFAndroidTouchHooks are
        // what the injected scripts and the page call back into.
        webView.addJavascriptInterface(new WebViewJavascriptInterface(), "WebViewJsInterface");
        webView.addJavascriptInterface(new WebViewOptionsJavascriptInterface(), "WebViewOptionsInterface");
        webView.addJavascriptInterface(touchHooks, "AFAndroidTouchHooks");

        // Any missing link in settings, issue data or issue id leaves issueId null, and then no
        // storage bridge is registered.
        final ReaderSettings readerSettings = _layoutElementDescription.getReaderSettings();
        final IssueData issueData = (readerSettings != null ? readerSettings.getIssueData() : null);
        final String issueId = (issueData != null ? issueData.getIssueId() : null);

        if(issueId != null) {
            webView.addJavascriptInterface(new LocalStorage(getContext(), issueId), "AFAndroidLocalStorage");
        }
    }

    /**
     * Key-value store exposed to the page as AFAndroidLocalStorage, with the method names of Web
     * Storage. It is persisted in private SharedPreferences, one file per issue id. Each call
     * synchronizes on the preferences object because bridge calls arrive on a WebView background
     * thread.
     */
    static final class LocalStorage {
        final SharedPreferences preferences;
        public LocalStorage(Context context, String issueId) {
            preferences = context.getSharedPreferences("WebViewAFLS_" + issueId, Context.MODE_PRIVATE);
        }

        @JavascriptInterface
        public final String getItem(String key) {
            synchronized (preferences) {
                return preferences.getString(key, null);
            }
        }

        @JavascriptInterface
        public final void setItem(String key, String data) {
            synchronized (preferences) {
                // apply commits in memory at once and writes to disk asynchronously.
                preferences.edit().putString(key, data).apply();
            }
        }

        @JavascriptInterface
        public final void removeItem(String key) {
            synchronized (preferences) {
                preferences.edit().remove(key).apply();
            }
        }

        @JavascriptInterface
        public final void clear() {
            synchronized (preferences) {
                preferences.edit().clear().apply();
            }
        }

        @JavascriptInterface
        public final int size() {
            synchronized (preferences) {
                return preferences.getAll().size();
            }
        }

        @JavascriptInterface
        public final String key(int i) {
            synchronized (preferences) {
                return (String) preferences.getAll().keySet().toArray()[i];
            }
        }
    }

    @SuppressLint("NewApi")
    public final void loadContent() {
        if(getWidth() <= 0 || getHeight() <= 0) {
            pendingLoad = true;
            return;
        }

        contentLoaded = false;
        FileSource fileSource = _layoutElementDescription.getFileSource();

        File f = new File(fileSource.getAbsoluteFilePath());
        if (f.isDirectory()) {
            String absolutePath = fileSource.getAbsoluteFilePath();
            String relativePath = fileSource.getRelativePath();
            if (!absolutePath.endsWith("/")) absolutePath += "/";
            if (!relativePath.endsWith("/")) relativePath += "/";
            // A folder source is opened through its index.html
            if (new File(absolutePath + "index.html").exists()) {
                absolutePath += "index.html";
                relativePath += "index.html";
                fileSource.setRelativePath(relativePath);
                fileSource.setAbsoluteFilePath(absolutePath);
            }
        }
        String url = fileSource.getAbsoluteFilePath();
        // Quizz content gets its connection parameters appended to index.html as query parameters
        if ("com.ralvavan.quizz2".equals(_layoutElementDescription.getTypeID()) && url.contains("index.html")) {
            if(new File(url).exists()) {
                QuizzConnectionData quizzConnectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
                fileSource.setAbsoluteFilePath(url + quizzConnectionData.getQuizzConnectionParams());
                // The server is created once per process and only when a controller listener is
                // set; credentials and endpoint come from this element's quizz connection data.
                if(webServer == null && getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
                    webServer = new QuizzWebServer(getContext());
                    QuizzWebServer.setWebServerControllerListener(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener());
                    webServer.endPoint = quizzConnectionData.getEndPoint();
                    webServer.userName = quizzConnectionData.getUserName();
                    webServer.password = quizzConnectionData.getPassword();
                    // On a start failure the static field goes back to null, so the next quizz
                    // load tries again.
                    try { webServer.start(); } catch (java.io.IOException e) { webServer = null; }
                }
            }
        }
        url = fileSource.getAbsoluteFilePath();

        if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt")) {
            if (fileSource.getType() == Constants.FileSourceType.File
                    || fileSource.getType() == Constants.FileSourceType.Folder) {
                url = "file://" + url;
            }
            if (fileSource.getType() == Constants.FileSourceType.URL) {
                String googleDocFullUrl = "https://docs.google.com/viewer?embedded=true&url=" + url;
                url = googleDocFullUrl;
            }
        } else {
            if (fileSource.getType() == Constants.FileSourceType.File
                    || fileSource.getType() == Constants.FileSourceType.Folder) {
                url = "file://" + url;
            }
        }

        webView.loadUrl(url);

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBounds(Constants.Rect bounds) {
        super.setBounds(bounds);
        if(webView != null && Looper.myLooper() == Looper.getMainLooper())
            webView.setLayoutParams(new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height));
    }

    @Override
    public void setFactorScale(double factorScale) {
        if(contentLoaded) {
            handler.removeCallbacks(revealRunnable);
            showPlaceholder(false);
            webView.onPause();
            handler.postDelayed(revealRunnable, 1000);
        }

        super.setFactorScale(factorScale);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        webView.clearAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(pendingLoad && (r-l) > 0 && (b-t) > 0) {
            loadContent();
            pendingLoad = false;
        }
    }

    @Override
    public void onPreload() {
        hasAlternateImage = _layoutElementDescription.isAlternativeImageEnabled() &&
                _layoutElementDescription.getAlternateImageDescription() != null &&
                _layoutElementDescription.getAlternateImageDescription().getFileSource() != null &&
                _layoutElementDescription.getAlternateImageDescription().getFileSource().getAbsoluteFilePath() != null;
        if(!hasAlternateImage) {
            placeholderBitmap = BitmapPool.getInstance().obtainBitmap(512, 512, Bitmap.Config.ARGB_8888);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(hasAlternateImage) {
                    alternateImage.setUrl(_layoutElementDescription.getAlternateImageDescription().getFileSource().getAbsoluteFilePath());
                    alternateImage.reload();
                }

                configureWebView();

                if(_layoutElementDescription.hasRequestedPreload()) {
                    loadContent();
                }
            }
        });
    }

    @Override
    public void onLoad() {
        if(!_layoutElementDescription.hasRequestedPreload()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            });
        }
    }

    @Override
    public void onStart() {
        if(contentLoaded) {
            setLoadContentState(Status.LoadState.Loaded);

            final boolean visible = getVisibility() == View.VISIBLE;
            jsVisible = visible;
            ViewUtils.evaluateJavascript(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + visible + ");");

            if(alternateImage.getVisibility() == View.VISIBLE) {
                showWebContent(!_layoutElementDescription.hasRequestedPreload() || started);
            }
        }

        started = true;
    }

    @Override
    public void onPause() {
        started = false;
    }

    @Override
    public void onUnload() {
        handler.removeCallbacks(revealRunnable);

        setJsVisible(false);
        if(_layoutElementDescription.hasRequestedPreload()) {
            loadContent();
        } else {
            webView.loadUrl("about:blank");
        }
        setContentLoaded(false);

        setLoadContentState(Status.LoadState.None);
    }

    @Override
    public void onDestroy() {
        removeAllViews();
        webView.destroy();
        alternateImage.setImageDrawable(null);
        if(placeholderBitmap != null) {
            BitmapPool.getInstance().recycleBitmap(placeholderBitmap);
        }
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return webActionListener;
    }

    @Override
    protected long onComputeMemorySize() {
        return 1024 * 1024; // 1 MB
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if(webView != null) webView.onPause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if(webView != null) webView.onResume();
    }

    @Override
    public void performGenAction(View view, final AveGenAction action) {
        executeGenericAction(action);
    }

    @Override
    public final void onActionResult(AveGenAction action, List<AveActionDescription> aveActionDescriptions) {
    }

    /**
     * Launch the action on javascript.
     */
    public final void launchActionInJavascript(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.evaluateJavascript(webView, "afdp.callInAction(\"" + action + "\");");
            }
        });

    }

    /**
     * Called from the JavaScript bridge thread; the posted task builds and runs an
     * AveActionsLoadTask bound to this element on the handler's thread.
     */
    public void executeAveActionFromJavascript(final String action) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AveActionsLoadTask webViewTask = new AveActionsLoadTask(action);
                webViewTask.webView = LEWebView.this;
                webViewTask.execute();
            }
        };

        handler.post(task);
    }

    /**
     * "saveScore" reads afdp.afDict['score'] from the page. A positive number is saved, and
     * SaveScoreTask later calls onScoreSaved. Zero or a negative number answers didSaveScore at
     * once. Text that is not a number, such as "undefined", is dropped. "webAction" runs every
     * action listed under its key, and "readyToDisplay" marks content loaded. Anything else is
     * sent into the page.
     */
    public void executeGenericAction(final AveGenAction action) {
        if (action.getActionName().equals("saveScore")) {
            getDictValue("score", false, new DictRequestListener() {
                @Override
                public void onValueRetreived(String value) {
                    try {
                        long score = Long.valueOf(value);
                        if (score > 0) {
                            new SaveScoreTask(getContext(), action.getContentID(), LEWebView.this, score).save();
                        } else {
                            launchActionInJavascript("<action targetId='self' name='didSaveScore' />");
                        }
                    } catch(NumberFormatException exc) {
                        // Ignored
                    }
                }
            });
        } else if(action.getActionName().equals("webAction") && action.getActionKey() != null) {
            List<AveActionDescription> aveActions = _layoutElementDescription.getAveActionsList(action.getActionKey());
            if (aveActions != null && !aveActions.isEmpty()) {
                for (AveActionDescription description : aveActions) {
                    if (description != null && description instanceof AveActionDescription) {
                        performOnAveAction(description);
                    }
                }
            }
        } else if(action.getActionName().equals("readyToDisplay")) {
            setContentLoaded(true);
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Double quotes become single quotes and tabs are removed so the XML fits
                    // inside the double-quoted string built by launchActionInJavascript.
                    String modifiedAction = action.getActionXml().replace("\"", "'");
                    modifiedAction = modifiedAction.replace("", "");
                    modifiedAction = modifiedAction.replace("\t", "");
                    launchActionInJavascript(modifiedAction);
                }
            };

            handler.post(task);
        }
    }

    /**
     * Utils methods
     */

    /**
     * This method will read the DICT key and put the result in the WebViewJsInterface.passDictValue method. We need to do this, because of async JS execution.
     */
    @SuppressLint("UseSparseArrays")
    public void getDictValue(final String key, boolean stringify, final DictRequestListener dictRequestListener) {
        final Integer requestId;

        // Grab a new request id
        synchronized (dictRequestId) {
            requestId = dictRequestId;
            dictRequestId += 1;
        }

        // Assemble our value-fetching function
        StringBuilder builder = new StringBuilder();
        builder.append("WebViewJsInterface.passDictValue(");
        builder.append(requestId);
        builder.append(", ");
        if(stringify) builder.append("JSON.stringify(");
        builder.append("afdp.afDict['");
        builder.append(key);
        builder.append("']");
        if(stringify) builder.append(")");
        builder.append(")");
        builder.append(";");

        // Put our local request listener
        synchronized (dictListeners) {
            // The listener is stored before the script runs, so the page's answer cannot arrive
            // before its id is registered.
            dictListeners.put(requestId, dictRequestListener);
        }

        // Execute our injected function to trigger the callback threadsafely
        ViewUtils.evaluateJavascript(webView, builder.toString());
    }

    /**
     * @see SaveScoreTask.SaveScoreListener#onScoreSaved()
     */
    @Override
    public final void onScoreSaved() {
        launchActionInJavascript("<action targetId='self' name='didSaveScore' />");
    }

    /**
     * Called once per request, on the handler's thread, from passDictValue.
     */
    public interface DictRequestListener {
        @JavascriptInterface
        void onValueRetreived(String value);
    }

    public final class LEWebViewClient extends WebViewClient {
        /**
         * Generic load handling
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
            }
            return true;
        }

        /**
         * Error handling
         */
        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the load, so pages with certificate errors never display.
            handler.cancel();
        }

        /**
         * Display handling hook
         */
        @Override
        public final void onScaleChanged(WebView view, float oldScale, float newScale) {
            // The first reported scale becomes initialScale, and later ones update currentScale;
            // the redraw marks the snapshot stale through the invalidate override.
            super.onScaleChanged(view, oldScale, newScale);
            if (initialScale == -1) initialScale = newScale;
            currentScale = newScale;
            webView.invalidate();
        }

        /**
         * Load completion hooks
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            onPageFinishedHook(view, url);

            // afdp_android_scroll_test climbs from the element under a point to its ancestors and
            // reports through cb_bool whether one can scroll in the given direction.
            // afdp_android_get_scroll prefers the page's afdp.getSublayoutScroll. Otherwise it
            // descends first children to an element with more than 16 px of scroll range,
            // subtracts a sublayout-container translate() offset, and reports a single-quoted
            // object string or null through cb_string.
            ViewUtils.evaluateJavascript(webView,
                    "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {" +
                            "   var el = document.elementFromPoint(touch_x, touch_y);" +
                            "   var result;" +
                            "   while(el && !(el instanceof Document)) {" +
                            "       result = false;" +
                            "       var scrollX = el.scrollLeft;" +
                            "       var scrollY = el.scrollTop;" +
                            "       var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                            "       var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                            "       if(dir_x > 0)" +
                            "            result = scrollX < 0;" +
                            "       else if(dir_x < 0)" +
                            "            result = (scrollX + dir_x) > maxScrollX;" +
                            "       else if(dir_y < 0)" +
                            "            result = scrollY > 0;" +
                            "       else if(dir_y > 0)" +
                            "            result = (scrollY + dir_y) < maxScrollY;" +
                            "       if(result) {" +
                            "           el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);" +
                            "           el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);" +
                            "           if(el.scrollLeft != 0 || el.scrollTop != 0) {" +
                            "               el.scrollLeft = scrollX;" +
                            "               el.scrollTop = scrollY;" +
                            "               break;" +
                            "           }" +
                            "       }" +
                            "       el = el.parentNode;" +
                            "   }" +
                            "   AFAndroidTouchHooks.cb_bool(result);" +
                            "   return result;" +
                            "};" +
                            "var afdp_android_translate_regexp = /translate\\(([0-9\\-\\.]*)(px)?, ([0-9\\-\\.]*)(px)?\\)/;" +
                            "function afdp_android_get_scroll(elem_id) {" +

                            "\t if(typeof afdp.getSublayoutScroll == 'function') {" +
                            "    \tconsole.log('damn it');" +
                            "    \tvar result = afdp.getSublayoutScroll(elem_id);" +
                            "       afdp_android_touch.cb_string(" +
                            "           \"{'id': \" + elem_id + \", 'scrollLeft': \" + result.scrollLeft + \", 'scrollTop': \" + result.scrollTop + " +
                            "           \", 'clientWidth': \" + result.containerWidth + \", 'clientHeight': \" + result.containerHeight + " +
                            "           \", 'scrollWidth': \" + result.scrollWidth + \", 'scrollHeight': \" + result.scrollHeight + \"}\");" +
                            "    } else {" +
                            "    \tafdp_android_get_scroll_old(elem_id);" +
                            "    }" +
                            "};" +

                            "function afdp_android_get_scroll_old(elem_id) {" +
                            "    var el = document.getElementById(elem_id);" +
                            "    while (el && !(el instanceof Document)) {" +
                            "        result = false;" +
                            "        var scrollX = el.scrollLeft;" +
                            "        var scrollY = el.scrollTop;" +
                            "        var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                            "        var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                            "        if (maxScrollX > 16 || maxScrollY > 16) {" +
                            "           break;" +
                            "        }" +
                            "        el = el.childNodes[0];" +
                            "    }" +
                            "    if (el && !(el instanceof Document)) {" +
                            "        var transformedScrollLeft = el.scrollLeft;" +
                            "        var transformedScrollTop = el.scrollTop;" +
                            "        for(childId in el.childNodes) {" +
                            "           var child = el.childNodes[childId];" +
                            "           if(!child || !child.style) continue;" +
                            "           if(child.className == 'sublayout-container' && (child.style.transform || child.style.webkitTransform)) {" +
                            "               var transform = child.style.transform || child.style.webkitTransform;" +
                            "               if(afdp_android_translate_regexp.test(transform)) {" +
                            "                   var res = afdp_android_translate_regexp.exec(transform);" +
                            "                   transformedScrollLeft -= parseInt(res[1]);" +
                            "                   transformedScrollTop -= parseInt(res[3]);" +
                            "                   break;" +
                            "               }" +
                            "           }" +
                            "        }" +
                            "        AFAndroidTouchHooks.cb_string(" +
                            "            \"{'id': \" + elem_id + \", 'scrollLeft': \" + transformedScrollLeft + \", 'scrollTop': \" + transformedScrollTop + " +
                            "            \", 'clientWidth': \" + el.clientWidth + \", 'clientHeight': \" + el.clientHeight + " +
                            "            \", 'scrollWidth': \" + el.scrollWidth + \", 'scrollHeight': \" + el.scrollHeight + \"}\");" +
                            "    } else {" +
                            "        AFAndroidTouchHooks.cb_string(null);" +
                            "    }" +
                            "};");

            progressBar.setVisibility(View.GONE);
            // A page whose afdp.AFDPProtocolCompliant() returns 1 answers true and must later send
            // readyToDisplay itself; any other page answers false and is marked loaded right away
            // by hasAFDP.
            ViewUtils.evaluateJavascript(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.AFDPProtocolCompliant === 'function' && afdp.AFDPProtocolCompliant() == 1) WebViewJsInterface.hasAFDP(true); else WebViewJsInterface.hasAFDP(false);");

            // Only one parent is prefetched, the parent of the first zone with a non-empty
            // parentId.
            for(LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                if(!TextUtils.isEmpty(zone.parentId)) {
                    fetchScrollInfo(zone.parentId);
                    break;
                }
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (hasAlternateImage) {
                showPlaceholder(true);
            }
        }
    }

    /**
     * Bridge for the injected scripts. Each callback stores its result and then unlocks
     * scrollLock, so fetchScrollInfo reads a value that has just been written.
     */
    protected final class TouchHooks {
        public String scrollResultText;
        public boolean scrollResult;

        @JavascriptInterface
        public final void cb_bool(String result) {
            // Boolean.valueOf gives true only for "true" in any letter case; null or any other
            // text gives false.
            scrollResult = Boolean.valueOf(result);
            scrollLock.unlock();
        }

        @JavascriptInterface
        public final void cb_string(String result) {
            scrollResultText = result;
            scrollLock.unlock();
        }

        @JavascriptInterface
        public final void log(String message) {
        }
    }

    /**
     * WebView that allows JavaScript, file and content access and DOM storage. It routes touches
     * between its own scrolling and the event well, draws a debug overlay of zones, and flags
     * every invalidation for the snapshot logic.
     */
    public class CustomWebView extends WebView {
        protected Paint zonePaint = new Paint();
        protected PointF downPoint = new PointF();
        protected PointF rawDownPoint = new PointF();
        protected PointF lastPoint = new PointF();

        public CustomWebView(Context context) {
            super(context);

            // Remote content debugging is switched on only in preloadPages mode on API 19 and
            // above.
            if(ReaderConfig.preloadPages && Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);
            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getSettings().setAllowFileAccessFromFileURLs(true);
                getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
            getSettings().setDisplayZoomControls(false);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            getSettings().setSupportZoom(false);
            getSettings().setAppCacheEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);
            getSettings().setDatabaseEnabled(true);
        }

        /**
         * Linear search by elementId; returns null when no zone has that id.
         */
        private LEWebViewDescription.ScrollableZone findScrollableZone(String uuid) {
            for (LEWebViewDescription.ScrollableZone scrollableZone : _layoutElementDescription.getScrollableZones()) {
                if (scrollableZone.elementId.equals(uuid)) {
                    return scrollableZone;
                }
            }
            return null;
        }

        /**
         * Tells the event well to skip its next intercept, then replays a synthetic ACTION_DOWN at
         * the gesture's original raw screen point and down time, so the event well tracks the
         * gesture from where it began.
         */
        private void forwardTouchToEventWell(MotionEvent event) {
            EventWellLayout.getInstance(getContext()).skipNextIntercept();
            MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN, rawDownPoint.x, rawDownPoint.y, event.getMetaState());
            EventWellLayout.getInstance(getContext()).onTouchEvent(down);
            down.recycle();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (_layoutElementDescription.isUserInteractionEnable() && contentLoaded) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downPoint.set(e.getX(), e.getY());
                    rawDownPoint.set(e.getRawX(), e.getRawY());
                    lastPoint.set(downPoint);
                    currentScrollDir = null;
                    scrollInfos.clear();
                }

                float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                float deltaX = Math.abs(e.getX() - downPoint.x);
                float deltaY = Math.abs(e.getY() - downPoint.y);
                boolean isTap = Math.max(deltaX, deltaY ) < touchSlop;

                if (_layoutElementDescription != null) {
                    final EventWellLayout eventWellLayout = EventWellLayout.getInstance(getContext());
                    final GestureHandler<?> listener = getEventWellListener();
                    if(eventWellLayout.gestureHandlers.contains(listener)) {
                        // Only the first gesture target containing the touch gets it, moves excepted
                        eventWellLayout.screenPoint.x = e.getRawX();
                        eventWellLayout.screenPoint.y = e.getRawY();
                        // Handlers are checked in the event well's list order, and the first whose
                        // area contains the raw point wins; down and up events go to the WebView
                        // only when that winner is this element.
                        com.ralvavan.dp.reader.engine.GestureHandler intersectedGestureHandler = null;
                        for (com.ralvavan.dp.reader.engine.GestureHandler gestureTarget : eventWellLayout.gestureHandlers) {
                            if (gestureTarget.isContainsGesture(eventWellLayout.screenPoint)) {
                                intersectedGestureHandler = gestureTarget;
                                break;
                            }
                        }
                        if (intersectedGestureHandler != listener && e.getActionMasked() != MotionEvent.ACTION_MOVE) {
                            return (false);
                        }
                    }

                    if (!_layoutElementDescription.canScroll() && _layoutElementDescription.canScale() && e.getPointerCount() == 1 && !isTap) {
                        // Forward gesture to WebView for Zooming only
                        return (super.onTouchEvent(e));
                    } else if(!_layoutElementDescription.canScale() && e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() > 1 && !isTap) {
                        // Do not scroll if we are pinching
                        forwardTouchToEventWell(e);
                        return (false);
                    } else if(!_layoutElementDescription.canScroll() && e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && !isTap) {
                        // Do not scroll if disabled
                        forwardTouchToEventWell(e);
                        return (false);
                    } else if(e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && !isTap && _layoutElementDescription.getScrollableZones().size() > 0) {
                        LEWebViewDescription.ScrollableZone.Dir dir;
                        if (currentScrollDir == null) {
                            final float x = e.getX();
                            final float y = e.getY();
                            dir = LEWebViewDescription.ScrollableZone.Dir.NONE;
                            findDir:
                            {
                                if (contentLoaded) {
                                    // Touch position as a fraction of the zoomed content. With
                                    // width 1000, equal current and initial scale, scrollX 0 and x
                                    // 250, relativeX is 0.25, which lies inside a zone spanning
                                    // 0.2 to 0.5.
                                    final float scale = currentScale / initialScale;
                                    final float relativeX = (getScrollX() + x) / (webView.getWidth() * scale);
                                    final float relativeY = (getScrollY() + y) / (webView.getHeight() * scale);

                                    // Zones nested in a scrollable parent element
                                    for (LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                                        if (!TextUtils.isEmpty(zone.parentId)) {
                                            final LEWebViewDescription.ScrollableZone parentZone = findScrollableZone(zone.parentId);
                                            if (parentZone != null && relativeX > parentZone.x1 && relativeX < parentZone.x2
                                                    && relativeY > parentZone.y1 && relativeY < parentZone.y2) {
                                                // The lookup is repeated once when the result is
                                                // missing or belongs to another element, since a
                                                // reply may not have arrived within
                                                // fetchScrollInfo's short wait.
                                                ScrollInfo scrollInfo = fetchScrollInfo(zone.parentId);
                                                if (scrollInfo == null || !zone.parentId.equals(scrollInfo.id)) {
                                                    scrollInfo = fetchScrollInfo(zone.parentId);
                                                    if (scrollInfo == null || !zone.parentId.equals(scrollInfo.id)) continue;
                                                }

                                                // The parent's left edge in view pixels is shifted
                                                // back by its scroll offset, horizontal if it
                                                // scrolls sideways and vertical otherwise. With x1
                                                // 0.1, width 1000, all scales 1 and scrollLeft 200,
                                                // parentLeft becomes 100 - 200 = -100.
                                                float parentLeft = parentZone.x1 * getWidth() * scale * getScaleY();
                                                float parentTop = parentZone.y1 * getHeight() * scale * getScaleY();
                                                if (scrollInfo.scrollWidth - scrollInfo.clientWidth > 0) {
                                                    parentLeft -= ((float) scrollInfo.scrollLeft / ((scrollInfo.scrollWidth - scrollInfo.clientWidth)) * (scrollInfo.scrollWidth - scrollInfo.clientWidth) * currentScale * getScaleX());
                                                } else if (scrollInfo.scrollHeight - scrollInfo.clientHeight > 0) {
                                                    parentTop -= ((float) scrollInfo.scrollTop / ((scrollInfo.scrollHeight - scrollInfo.clientHeight)) * (scrollInfo.scrollHeight - scrollInfo.clientHeight) * currentScale * getScaleY());
                                                }

                                                // Nested zones are fractions of the parent's full
                                                // scroll content; continuing the example with x 300
                                                // and scrollWidth 2000 gives zoneX (300 + 100) /
                                                // 2000 = 0.2.
                                                final float zoneX = (getScrollX() + x - parentLeft) / (scrollInfo.scrollWidth * currentScale * getScaleX());
                                                final float zoneY = (getScrollY() + y - parentTop) / (scrollInfo.scrollHeight * currentScale * getScaleY());
                                                if (zoneX > zone.x1 && zoneX < zone.x2 && zoneY > zone.y1 && zoneY < zone.y2) {
                                                    dir = zone.dir;
                                                    break findDir;
                                                }
                                            }
                                        }
                                    }

                                    // Top level zones
                                    for (LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                                        if (TextUtils.isEmpty(zone.parentId) && relativeX > zone.x1 && relativeX < zone.x2
                                                && relativeY > zone.y1 && relativeY < zone.y2) {
                                            dir = zone.dir;
                                            break findDir;
                                        }
                                    }
                                }
                            }
                            currentScrollDir = dir;
                        } else {
                            dir = currentScrollDir;
                        }

                        // NONE gives the whole move to the event well. HORIZONTAL hands it over
                        // when vertical travel exceeds horizontal travel by more than the slop;
                        // with slop 16, dx 5 and dy 30 gives 25 > 16, so the move is forwarded.
                        // VERTICAL is the mirror case, and BOTH stays in the WebView.
                        switch (dir) {
                            case NONE: {
                                // Do not scroll at all
                                forwardTouchToEventWell(e);
                                return (false);
                            }

                            case HORIZONTAL: {
                                if((deltaY - deltaX) > touchSlop) {
                                    forwardTouchToEventWell(e);
                                    return (false);
                                }

                                break;
                            }

                            case VERTICAL: {
                                if((deltaX - deltaY) > touchSlop) {
                                    forwardTouchToEventWell(e);
                                    return (false);
                                }

                                break;
                            }

                            default:
                                break;
                        }

                        lastPoint.set(e.getX(), e.getY());
                    }
                }

                // Anything not claimed above, including taps and zone-approved moves, goes to the
                // WebView's own handling.
                return (super.onTouchEvent(e));
            } else {
                return (false);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(ReaderConfig.preloadPages && _layoutElementDescription.getScrollableZones().size() > 0) {
                for(LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                    float left = 0, top = 0, right = 0, bottom = 0;
                    final float scale = currentScale / initialScale;
                    if(TextUtils.isEmpty(zone.parentId)) {
                        left = zone.x1 * getWidth() * scale * getScaleX();
                        right = zone.x2 * getWidth() * scale * getScaleX();
                        top = zone.y1 * getHeight() * scale * getScaleY();
                        bottom = zone.y2 * getHeight() * scale * getScaleY();
                    } else {
                        if(!contentLoaded) return;
                        final LEWebViewDescription.ScrollableZone parentZone = findScrollableZone(zone.parentId);
                        ScrollInfo scrollInfo = fetchScrollInfo(zone.parentId);
                        if(scrollInfo == null || !zone.parentId.equals(scrollInfo.id)) {
                            scrollInfo = fetchScrollInfo(zone.parentId);
                            if(scrollInfo == null || !zone.parentId.equals(scrollInfo.id)) continue;
                        }

                        float parentLeft, parentTop;
                        parentLeft = parentZone.x1 * getWidth() * scale * getScaleY();
                        parentTop = parentZone.y1 * getHeight() * scale * getScaleY();
                        if(scrollInfo.scrollWidth - scrollInfo.clientWidth > 0) {
                            parentLeft -= ((float) scrollInfo.scrollLeft / ((scrollInfo.scrollWidth - scrollInfo.clientWidth)) * (scrollInfo.scrollWidth - scrollInfo.clientWidth) * currentScale * getScaleX());
                        } else if(scrollInfo.scrollHeight - scrollInfo.clientHeight > 0) {
                            parentTop -= ((float) scrollInfo.scrollTop / ((scrollInfo.scrollHeight - scrollInfo.clientHeight)) * (scrollInfo.scrollHeight - scrollInfo.clientHeight) * currentScale * getScaleY());
                        }

                        left = parentLeft + zone.x1 * scrollInfo.scrollWidth * currentScale * getScaleX();
                        top = parentTop + zone.y1 * scrollInfo.scrollHeight * currentScale * getScaleY();
                        right = parentLeft + zone.x2 * scrollInfo.scrollWidth * currentScale * getScaleX();
                        bottom = parentTop + zone.y2 * scrollInfo.scrollHeight * currentScale * getScaleY();
                    }

                    switch (zone.dir) {
                        case NONE: {
                            zonePaint.setColor(0x33FF0000);
                            break;
                        }

                        case HORIZONTAL: {
                            zonePaint.setColor(0x330000FF);
                            break;
                        }

                        case VERTICAL: {
                            zonePaint.setColor(0x330000FF);
                            break;
                        }

                        case BOTH: {
                            zonePaint.setColor(0x3300FF00);
                            break;
                        }

                        default:
                            break;
                    }

                    CanvasUtils.debugRect(canvas, (int) left, (int) top, (int) right, (int) bottom, zonePaint);
                    zonePaint.setColor(Color.WHITE);
                    CanvasUtils.debugText(canvas, "ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), (int) left, (int) (15 + top), zonePaint);
                }
            }
        }

        @Override
        public void invalidate() {
            super.invalidate();
            needsRedraw = true;
        }

        @Override
        public void invalidate(Rect dirty) {
            super.invalidate(dirty);
            needsRedraw = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            needsRedraw = true;
        }

    }

    /**
     * Gson target for the object strings produced by the injected scroll scripts; field names
     * match the keys those scripts emit.
     */
    public static class ScrollInfo
    {
        public int scrollLeft, scrollTop;
        public int clientWidth, clientHeight;
        public int scrollWidth, scrollHeight;
        public String id;
    }

    /**
     * Page-callable layout options; each call is posted to the handler because bridge calls arrive
     * on a WebView background thread.
     */
    protected class WebViewOptionsJavascriptInterface {
        WebViewOptionsJavascriptInterface() {

        }

        @JavascriptInterface
        public void setScaleFeatureEnabled(boolean pEnabled) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    webView.requestLayout();
                }
            };

            handler.post(task);
        }

        @JavascriptInterface
        public void setScrollBarEnabled(boolean pEnabled) {
            final boolean enabled = pEnabled;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    webView.setVerticalScrollBarEnabled(enabled);
                    webView.setHorizontalScrollBarEnabled(enabled);
                }
            };

            handler.post(task);
        }
    }

    /**
     * Main page bridge: actions sent from the page, replies to dictionary reads, and the answer to
     * the compliance probe.
     */
    public class WebViewJavascriptInterface {
        /**
         * Instantiate the interface and set the context
         */
        WebViewJavascriptInterface() {
        }

        @JavascriptInterface
        public void JsActionToAndroid(final String action) {
            executeAveActionFromJavascript(action);
        }

        @JavascriptInterface
        public void passDictValue(final String requestId, final String value) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Integer callbackId = Integer.valueOf(requestId);

                    // Get listener
                    DictRequestListener listener;
                    synchronized (dictListeners) {
                        listener = dictListeners.get(callbackId);
                    }

                    // Notify
                    if (listener != null) {
                        listener.onValueRetreived(value);
                    }

                    // Remove listener
                    synchronized (dictListeners) {
                        dictListeners.remove(callbackId);
                    }
                }
            };

            handler.post(task);
        }

        @JavascriptInterface
        public void hasAFDP(boolean yeah) {
            if(!yeah) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LEWebView.this.setContentLoaded(true);
                    }
                });
            }
            afdpCompliant = true;
        }
    }

    /**
     * Sends only real changes; the script checks that the page defines afdp.setIsVisible before
     * calling it.
     */
    private void setJsVisible(boolean visibility) {
        if(visibility != jsVisible) {
            jsVisible = visibility;
            ViewUtils.evaluateJavascript(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + visibility + ");");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if(started && afdpCompliant) {
            setJsVisible(visibility == View.VISIBLE);
        }
    }

    /**
     * Acts only when the overlay is hidden or still animating. It re-snapshots the WebView into
     * the pooled bitmap when no alternate image exists, content is loaded and the view changed;
     * preloadPages tints the snapshot. A fade raises the overlay from 0 to 1 over 250 ms before
     * hiding the WebView. INVISIBLE keeps the WebView's layout.
     */
    final void showPlaceholder(boolean fade) {
        if(alternateImage.getVisibility() != View.VISIBLE || alternateImage.getAnimation() != null) {
            alternateImage.setAlpha(1f);
            webView.setAlpha(1f);
            alternateImage.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            if (!hasAlternateImage && contentLoaded) {
                if(needsRedraw) {
                    alternateImage.setImageBitmap(placeholderBitmap = getSelfBitmap(placeholderBitmap));
                    if(ReaderConfig.preloadPages) {
                        alternateImage.getDrawable().setColorFilter(0x9900FFFF, PorterDuff.Mode.SRC_ATOP);
                    }
                    needsRedraw = false;
                }
            }

            if(fade) {
                alternateImage.clearAnimation();
                alternateImage.setAlpha(0f);
                alternateImage.animate().alpha(1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        alternateImage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                alternateImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only for loaded content. Both views start fully opaque and visible, then the overlay fades
     * to 0 over 250 ms and becomes GONE, leaving the WebView underneath.
     */
    final void showWebContent(boolean fade) {
        if(contentLoaded) {
            alternateImage.setAlpha(1f);
            webView.setAlpha(1f);
            alternateImage.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            if(fade) {
                alternateImage.clearAnimation();
                alternateImage.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        alternateImage.setVisibility(View.GONE);
                    }
                });
            } else {
                alternateImage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The flag is always stored, but the reveal happens only when the element is not preloaded or
     * is already started. A preloaded page that becomes ready before onStart stays hidden until
     * onStart reveals it. Inside this branch the fade condition always holds, so the swap is
     * animated.
     */
    public void setContentLoaded(boolean loaded) {
        contentLoaded = loaded;
        if(contentLoaded && (!_layoutElementDescription.hasRequestedPreload() || started)) {
            webView.setVisibility(View.VISIBLE);

            setJsVisible(started && getVisibility() == View.VISIBLE);

            setLoadContentState(Status.LoadState.Loaded);

            boolean fade = !_layoutElementDescription.hasRequestedPreload() || started;
            showWebContent(fade);
        }
    }

    /**
     * Empty hook called from onPageFinished before the helper scripts are injected; subclasses
     * override it.
     */
    protected void onPageFinishedHook(WebView view, String url) {

    }

    /**
     * Returns the cached geometry when present. Otherwise it locks scrollLock, asks the page
     * through afdp_android_get_scroll, and gives the TouchHooks callback an 8 ms tryLock before
     * parsing touchHooks.scrollResultText with Gson. That text may still be an older reply, so
     * callers compare ids. The result is cached under the id it carries, and any parse failure
     * yields null.
     */
    final ScrollInfo fetchScrollInfo(String elementId) {
        ScrollInfo scrollInfo = scrollInfos.get(elementId);
        if(scrollInfo == null) {
            scrollLock.lock();
            ViewUtils.evaluateJavascript(webView, "afdp_android_get_scroll(\"" + elementId + "\");");
            Thread.yield();
            try {
                scrollLock.tryLock(8, TimeUnit.MILLISECONDS);
                final Gson gson = new Gson();
                scrollInfo = gson.fromJson(touchHooks.scrollResultText, ScrollInfo.class);
                if(scrollInfo != null) {
                    scrollInfos.put(scrollInfo.id, scrollInfo);
                }
            }  catch (Exception exc) {
                // Ignored, scroll info is unavailable
                scrollInfo = null;
            } finally {
                scrollLock.unlock();
            }
        }

        return (scrollInfo);
    }

    @Override
    protected int getDebugTextOffset() {
        return (super.getDebugTextOffset() + (_debugTextSize * 2));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if(ReaderConfig.testMode) {
            int offset = super.getDebugTextOffset(); // intended
            _debugPaint.setColor(getDebugTextColor());
            CanvasUtils.debugText(canvas, "canScroll: " + _layoutElementDescription.canScroll() + ", canScale: " + _layoutElementDescription.canScale(), 0, offset, _debugPaint);
            offset += _debugTextSize;
            CanvasUtils.debugText(canvas, "Zones: " + _layoutElementDescription.getScrollableZones().size(), 0, offset, _debugPaint);
        }
    }
}
