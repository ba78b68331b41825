package com.ralvavan.dp.reader.layoutelements.webview;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings shared by the web views that show document HTML (text elements, full-screen pages).
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /**
     * JavaScript and local files on, transparent background, no scroll bars.
     */
    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // File access lets the pages read resources stored beside them on disk.
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Transparent so what lies under the view shows through the page's empty areas.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
