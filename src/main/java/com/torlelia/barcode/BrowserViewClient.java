/*
 * Hooks navigation in the internal browser: a finished page sets the activity title, and each link
 * load is handed to the activity's handleUrl.
 */
package com.torlelia.barcode;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserViewClient extends WebViewClient {
	final InternalBrowserActivity activity;

	BrowserViewClient(InternalBrowserActivity internalBrowserActivity) {
		this.activity = internalBrowserActivity;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		this.activity.setTitle(view.getTitle());
	}

	/**
	 * Returning true stops the web view from loading the URL itself, so handleUrl decides what
	 * happens.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		this.activity.handleUrl (webview, url);
		return true;
	}
}
