package com.ralvavan.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

/**
 * View helpers.
 */
public final class ViewUtils
{
    private ViewUtils()
    {
    }

    public static void setBackgroundDrawable(View view, Drawable drawable)
    {
        view.setBackground(drawable);
    }

    /**
     * Runs the script in the web view's page, with no result expected.
     */
    public static void evaluateJavascript(WebView webView, String script)
    {
        // Call this on the web view's thread. The null callback drops the script's result.
        webView.evaluateJavascript(script, null);
    }
}
