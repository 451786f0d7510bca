/*
 * Opens the help screen when its preference is tapped, starting it from the settings activity with
 * request code 0.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.preference.Preference;

final class HelpPreferenceListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	HelpPreferenceListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		Intent helpIntent = new Intent(activity.getApplicationContext(),
				HelpActivity.class);
		activity.startActivityForResult(helpIntent, 0);
		// Returning false leaves the click unmarked as handled.
		return false;
	}
}
