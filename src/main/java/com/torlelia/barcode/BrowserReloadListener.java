/*
 * Reloads the current page in the internal browser on click and puts the loading text in the
 * header.
 */
package com.torlelia.barcode;

import android.view.View;

final class BrowserReloadListener implements View.OnClickListener {
	final InternalBrowserActivity activity;

	BrowserReloadListener(InternalBrowserActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.webView.reload();
		this.activity.header.titleText
				.setText(R.string.internal_browser_loading);
	}
}
