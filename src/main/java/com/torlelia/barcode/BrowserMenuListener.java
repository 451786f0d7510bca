/*
 * Opens the context menu for the internal browser's menu list view when the menu button is
 * clicked.
 */
package com.torlelia.barcode;

import android.view.View;

final class BrowserMenuListener implements View.OnClickListener {
	final InternalBrowserActivity activity;

	BrowserMenuListener(InternalBrowserActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.openContextMenu(activity.contextMenuList);
	}
}
