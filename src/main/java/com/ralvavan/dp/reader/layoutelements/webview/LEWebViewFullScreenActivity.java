/*
 * Full-screen activity that opens the URL passed in the EXTRA_WEB_LINK extra in a WebView,
 * finishing at once when none is given. buildUI stacks a progress bar over the web view inside a
 * translucent frame, routes http, https and ftp links to .pdf, .doc or .ppt files through the
 * Google Docs viewer, and starts loading. A delayed runnable and the web view client's callbacks
 * then move and remove the progress bar: _urlToLoad tracks the page currently expected, and only
 * its onPageFinished hides the bar. The lifecycle methods pause, resume and tear down the web
 * view.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class LEWebViewFullScreenActivity extends ReportableActivity implements OnAnimationEndListener
{
    /**
     * Key of the intent extra that onCreate reads the URL from.
     */
    public static String EXTRA_WEB_LINK = "WebLink";

    /**
     * Layout which managed the zoom
     */
    private RemoveableLinearLayout _webViewLayoutAnim;

    /**
     * The root layout
     */
    private FrameLayout _rootLayout;

    /**
     * The webView
     */
    private WebView _webView;

    /**
     * The main handler
     */
    private static final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * The progressbar view
     */
    private ProgressBar _progressBar;

    /**
     * The url for the webview
     */
    private String _url;

    /**
     * The url to be loaded
     */
    private String _urlToLoad;

    /**
     * Shows the loading progress after a delay
     */
    Runnable pageInitializer = new Runnable()
    {
        public void run()
        {
            showProgressPageLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _url = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            _url = bundle.getString(EXTRA_WEB_LINK);
            _urlToLoad = _url;
        }

        // A missing extras bundle or a null link closes the activity without building any views.
        if (_url != null)
            buildUI();
        else
            finish();
    }

    protected void buildUI()
    {
        _rootLayout = new FrameLayout(this);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha 96 of 255 gives a translucent black backdrop; onFinishedAppear later swaps it for
        // opaque white.
        _rootLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));

        _webViewLayoutAnim = new RemoveableLinearLayout(this);
        _webViewLayoutAnim.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _webViewLayoutAnim.setOnAnimationEnd(this);

        _webView = new WebView(this);
        _webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        WebViewHelper.setupWebView(_webView);

        WebSettings webSettings = _webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        _webView.setWebViewClient(new WebViewClient()
        {
            // Reject pages whose certificate fails validation
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error)
            {
                sslErrorHandler.cancel();
            }

            // Returning true after loading the URL itself keeps every link inside this web view,
            // and the progress bar is shown again for the new page.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                showProgressPageLoading();
                _urlToLoad = url;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The page as the web view names it (completed, redirected, or the viewer's page).
                _urlToLoad = url;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Finishes for frames with another URL are ignored, so the progress bar stays
                // until the page last started loads; the match ignores case.
                if (_urlToLoad.equalsIgnoreCase(url))
                {
                    // Cancels the pending 10-second move of the progress bar, since the page is
                    // already shown.
                    _handler.removeCallbacks(pageInitializer);
                    showWebView();
                }
            }
        });

        _webView.setWebChromeClient(new WebChromeClient());

        _webViewLayoutAnim.addView(_webView);
        _rootLayout.addView(_webViewLayoutAnim);

        _progressBar = new ProgressBar(this);
        _progressBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _progressBar.setBackgroundResource(AppResources.Drawables.afdpreaderengine_background_waiting);
        int dp8 = Pixels.convertPixelsToDips(this, 8);
        // The same padding, dp8 on every side, is reapplied when showProgressPageLoading moves the
        // bar.
        _progressBar.setPadding(dp8, dp8, dp8, dp8);
        _progressBar.setIndeterminate(true);
        _rootLayout.addView(_progressBar);

        setContentView(_rootLayout);

        if ((_url.endsWith(".pdf") || _url.endsWith(".doc") || _url.endsWith(".ppt")) && (_url.startsWith("http://") || _url.startsWith("https://") || _url.startsWith("ftp://")))
        {
            _url = "https://docs.google.com/viewer?embedded=true&url=" + _url;
        }

        _webView.loadUrl(_url);

        // Removing first leaves at most one delayed run pending.
        _handler.removeCallbacks(pageInitializer);
        // The page shows as it loads, under the progress bar; if it has not finished after 10
        // seconds, the progress bar is moved to the top centre.
        _handler.postDelayed(pageInitializer, 10 * 1000);
    }

    /**
     * Moves the progress bar to the top centre, with a negative top margin of dp8, and reattaches
     * any detached view: the web view layout at index 0 so it stays behind, the bar last so it
     * stays on top.
     */
    public void showProgressPageLoading()
    {
        int dp8 = Pixels.convertPixelsToDips(this, 8);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        progressLayoutParams.setMargins(0, -dp8, 0, 0);
        _progressBar.setLayoutParams(progressLayoutParams);
        _progressBar.setPadding(dp8, dp8, dp8, dp8);

        if (_webViewLayoutAnim.getParent() == null)
        {
            _rootLayout.addView(_webViewLayoutAnim, 0);
        }

        if (_progressBar.getParent() == null)
        {
            _rootLayout.addView(_progressBar, _rootLayout.getChildCount());
        }
    }

    /**
     * Removing a view that is not attached has no effect, so repeated calls are harmless.
     */
    public void showWebView()
    {
        _rootLayout.removeView(_progressBar);

        if (_webViewLayoutAnim.getParent() == null)
        {
            _rootLayout.addView(_webViewLayoutAnim);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super so the activity leaves with a fade-out and no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onFinishedAppear(View view)
    {
        // Background color full alpha
        _rootLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
    }

    @Override
    public void onFinishedDisappear(View view)
    {

    }

    @Override
    protected void onPause()
    {
        // The web view is paused before the activity's own pause handling and resumed before its
        // own resume handling.
        pauseWebView();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        resumeWebView();
        super.onResume();
    }

    protected void onDestroy()
    {
        // The web view is null when onCreate finished without a link, since buildUI never ran.
        if (_webView != null)
        {
            // The client is cleared first so callbacks from the stopped load no longer reach this
            // activity; the view is detached from its parent before destroy is called.
            _webView.setWebViewClient(null);
            _webView.stopLoading();
            _webViewLayoutAnim.removeView(_webView);
            _webView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void pauseWebView()
    {
        // Only on API levels above 11.
        if (Build.VERSION.SDK_INT > 11)
        {
            _webView.onPause();
        }
    }

    @SuppressLint("NewApi")
    private void resumeWebView()
    {
        if (Build.VERSION.SDK_INT > 11)
        {
            _webView.onResume();
        }
    }
}
