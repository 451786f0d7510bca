/*
 * Web view client for WebContentActivity. After each page loads, it copies the page title to the
 * activity and enables the back button only when there is history to go back to.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientImpl extends WebViewClient {
    final WebContentActivity activity;

    WebViewClientImpl(WebContentActivity webcontentactivity) {
        activity = webcontentactivity;
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        activity.setTitle(webview.getTitle());
        // For example, on the first page loaded canGoBack is false, so back stays disabled until a
        // link has been followed.
        activity.backButton.setEnabled(webview.canGoBack());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Local files stay in the web view, everything else is handed to other apps
        if (url.startsWith("file")) {
            return false;
        } else {
            // Returning true stops the web view from also loading the URL itself after the URL was
            // passed to another app as a view intent.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        }
    }
}
