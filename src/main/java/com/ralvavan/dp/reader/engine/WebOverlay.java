/*
 * A white, full-size FrameLayout holding a WebView and a close button, kept hidden (GONE) until
 * needed. show loads the action's URL, makes the overlay visible and raises it above its sibling
 * views. hide, which the close button calls, stops any loading and hides the overlay again.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ralvavan.dp.reader.layoutelements.webview.WebViewHelper;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;

/**
 * An in-app web page shown over the reader's pages until its close button is tapped.
 */
public class WebOverlay extends FrameLayout {

    private final WebView webView;

    public WebOverlay(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        this.setVisibility(GONE);

        this.webView = new WebView(context);
        WebViewHelper.setupWebView(this.webView);
        // Links open in the overlay.
        this.webView.setWebViewClient(new WebViewClient());
        this.addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebOverlay.this.hide();
            }
        });
        // The button is added after the WebView, so it is drawn on top of the page, in the top
        // right corner.
        this.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Loads the action's page and shows it over the pages.
     */
    public void show(AveActionGoToWeb goToWeb) {
        this.webView.loadUrl(goToWeb.getUrl());
        this.setVisibility(VISIBLE);
        // bringToFront moves this view last among its parent's children, so it draws over the
        // reader's pages.
        this.bringToFront();
    }

    public void hide() {
        // Stops a page that is still loading, so it does not keep loading after the overlay is
        // hidden.
        this.webView.stopLoading();
        this.setVisibility(GONE);
    }
}
