/*
 * Closes the internal browser on click, returning result code 7226 to the activity that started
 * it.
 */
package com.torlelia.barcode;

import android.view.View;

final class BrowserCloseListener implements View.OnClickListener {
	final InternalBrowserActivity activity;

	BrowserCloseListener(InternalBrowserActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.setResult(7226);
		this.activity.finish();
	}
}
