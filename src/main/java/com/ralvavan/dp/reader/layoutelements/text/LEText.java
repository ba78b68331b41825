/*
 * Shows a page element's HTML text in a WebView that fills the element. onPreload marks the
 * element loaded at once, and onStart builds and configures the WebView. onStart then posts a task
 * to the handler that fills the description's HTML template through buildHtmlContent and loads it,
 * or drops the WebView and keeps only the background colour when there is no raw content. A
 * "setText" action posts a SetTextRunnable, and onActionResult later reloads the WebView with the
 * returned text. onUnload stops, detaches and destroys the WebView.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewHelper;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * Text view layoutElement class
 */
@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription> implements
        ActionListener<Map<String, String>> {

    // Variables
    protected boolean contentLoaded = false;
    /**
     * Content view (webView)
     */
    WebViewTouch webView = null;
    /**
     * Gesture listener.
     */
    protected LETextGestureListener gestureListener = new LETextGestureListener(this);

    // Public methods
    public LEText(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns no handler, so gestures reach gestureListener only through the WebView reference set
     * in onStart.
     */
    @Override
    public GestureHandler<?> getEventWellListener() {
        return null;
    }

    @Override
    public void onPreload() {
        // There is nothing to fetch ahead of time, so the element reports itself loaded before the
        // WebView even exists.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onStart() {
        // The WebView is created here rather than in the constructor, so webView stays null until
        // onStart has run.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.webView = (WebViewTouch) inflater.inflate(AppResources.Layouts.afdpreaderengine_webview, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(lp);
        // Hands gestureListener to the WebView, and every one of its methods returns false.
        this.webView.setLayoutElementEventWellRef(this.gestureListener);
        WebViewHelper.setupWebView(this.webView);
        this.webView.getSettings().setSupportZoom(false);
        this.webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                                 SslError error) {
                // Cancelling refuses the load on any certificate error, so such a page is never
                // shown.
                handler.cancel();
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                // Makes the WebView visible once a page has finished loading.
                webView.setVisibility(VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode,
                                              String description, String failingUrl) {


                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // supression de la scroll bar
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            // Switches the WebView to software rendering on API level 11 and above, where
            // setLayerType exists.
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        }

        this.addView(webView);

        // When the description disables user interaction, the WebView's own gesture handling is
        // switched off.
        if (this._layoutElementDescription.isUserInteractionEnable() == false) {
            this.webView.setGestureEnable(false);
        } else {
            this.webView.setGestureEnable(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        this.webView.setBackgroundColor(this._layoutElementDescription.getBackgroundColor());

        // The load is posted so it runs on the handler's thread once the view has been added.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                // The template is needed for buildHtmlContent. The visible text comes from
                // getContentText, but whether it loads at all depends on getBrutContent being
                // non-empty.
                if (_layoutElementDescription.getHTMLContentWithStyle() != null) {
                    String content = _layoutElementDescription.getContentText();
                    content = buildHtmlContent(content);
                    if (!TextUtils.isEmpty(_layoutElementDescription.getBrutContent())) {
                        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

                    } else {
                        // No html content to load.
                        LEText.this.removeView(LEText.this.webView);
                        // Use the view as a normal view
                        LEText.this.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
                    }

                }

            }
        });

    }

    /**
     * Handler used to call the webView on the UIThead
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {
        try {
            if (this.webView != null) {
                this.webView.stopLoading();
                this.removeView(webView);
                this.webView.destroy();
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Create the body content from htmlWithStyle and css
     */
    private double screenFitScale = 1;

    /**
     * Fills the three placeholders of the styled HTML template. Viewport and body sizes are the
     * element bounds divided by the parent scale and the screen-fit scale, then truncated. For
     * example, a width of 600 with parent scale 1.5 and fit scale 2 gives 600 / 1.5 / 2 = 200, so
     * the output has a viewport width of 200 and body width 200px. The method needs a non-null
     * layout container parent.
     */
    final String buildHtmlContent(final String htmlContent) {
        String content;
        this.screenFitScale = getLayoutContainerParent().getScreenFitScale();
        int layoutWidth = (int) (this._bounds.size.width / this._parentScale / this.screenFitScale);
        int layoutheight = (int) (this._bounds.size.height / this._parentScale / this.screenFitScale);

        content = this._layoutElementDescription.getHTMLContentWithStyle().replace("--afdpaddviewport--",
                "<meta name=\"viewport\" content=\"width=" + layoutWidth + "\" />");

        content = content.replace("--afdpbodystyle--", "width:" + layoutWidth + "px;height:" + layoutheight + "px;margin-left:2px;margin-top:0px;margin-right:12px;margin-bottom:2px;");
        content = content.replace("--afdpbodytext--", htmlContent);
        return content;
    }

    @Override
    public final void performGenAction(View sender, AveGenAction action) {
        // Only the "setText" action is acted on, and the runnable is posted to the handler. Any
        // other action name is ignored.
        if (action.getActionName().equals("setText")) {
            final SetTextRunnable r = new SetTextRunnable(this, action);

            this.handler.post(r);

        }
    }

    @Override
    public final void onActionResult(AveGenAction action, List<Map<String, String>> texts) {
        // Only the first map in the result list is read, and only its "text" key.
        if (action.getActionName().equals("setText") && texts != null && texts.size() > 0) {
            Map<String, String> t = texts.get(0);
            if (t != null && t.size() > 0) {
                if (t.get("text") != null) {
                    String newContent = t.get("text");
                    if (this.getLayoutContainerParent() != null) {
                        newContent = buildHtmlContent(newContent);
                        // The WebView may have been removed in onStart when there was no raw
                        // content, so it is attached again before loading. This step relies on
                        // onStart having created webView.
                        if (this.webView.getParent() == null) {
                            this.addView(this.webView);
                        }
                        this.webView.loadDataWithBaseURL(null, newContent, "text/html", "UTF-8", null);
                    }
                }
            }
        }
    }

}
