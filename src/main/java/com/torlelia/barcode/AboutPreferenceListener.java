/*
 * Opens the about screen when its preference is tapped, starting it from the settings activity
 * with request code 0.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.preference.Preference;

final class AboutPreferenceListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	AboutPreferenceListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		Intent aboutIntent = new Intent(activity.getApplicationContext(),
				AboutActivity.class);
		activity.startActivityForResult(aboutIntent, 0);
		// Returning false leaves the click unmarked as handled.
		return false;
	}
}
