/*
 * Moves the internal browser's web view forward one page on click, then enables the forward button
 * only if more forward history remains.
 */
package com.torlelia.barcode;

import android.view.View;

final class BrowserForwardListener implements View.OnClickListener {
	final InternalBrowserActivity activity;

	BrowserForwardListener(InternalBrowserActivity internalBrowserActivity) {
		this.activity = internalBrowserActivity;
	}

	public final void onClick(View view) {
		if (this.activity.webView.canGoForward()) {
			this.activity.webView.goForward();
			this.activity.forwardButton.setEnabled(this.activity.webView
					.canGoForward());
		}
	}
}
