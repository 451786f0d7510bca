/*
 * Steps the internal browser's web view back one page on click, then sets the back button's
 * enabled state from the new history position.
 */
package com.torlelia.barcode;

import android.view.View;

final class BrowserBackListener implements View.OnClickListener {
	final InternalBrowserActivity activity;

	BrowserBackListener(InternalBrowserActivity internalBrowserActivity) {
		this.activity = internalBrowserActivity;
	}

	public final void onClick(View view) {
		if (this.activity.webView.canGoBack()) {
			this.activity.webView.goBack();
			this.activity.backButton
					.setEnabled(this.activity.webView.canGoBack());
		}
	}
}
