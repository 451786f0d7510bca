/*
 * Closes the settings screen on click, returning result code 7226 to its caller.
 */
package com.torlelia.barcode;

import android.view.View;

final class PreferencesCloseListener implements View.OnClickListener {
	final PreferencesActivity activity;

	PreferencesCloseListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.setResult(7226);
		activity.finish();
	}
}
