/*
 * Updates the internal browser's progress bar, header title and back/forward buttons on each
 * page-load progress callback.
 */
package com.torlelia.barcode;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {
	final InternalBrowserActivity activity;

	BrowserChromeClient(InternalBrowserActivity activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		String load = activity.getResources().getString(
				R.string.internal_browser_loading);
		activity.setTitle(load);
		// Web view progress runs 0 to 100 and the window progress scale runs to 10000, so 50
		// becomes 5000.
		activity.setProgress(newProgress * 100);

		activity.backButton.setEnabled(view.canGoBack());
		activity.forwardButton.setEnabled(view.canGoForward());

		activity.header.titleText.setText(activity.getTitle());

		// At completion the header switches from the loading text to the page's own title.
		if (newProgress == 100) {
			activity.header.titleText.setText(view.getTitle());
			activity.backButton.setEnabled(view.canGoBack());
			activity.forwardButton.setEnabled(view.canGoForward());
		}
	}

}
