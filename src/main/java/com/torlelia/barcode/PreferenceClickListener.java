package com.torlelia.barcode;

import android.preference.Preference;

/**
 * Preference click handler that opens the clear-history confirmation dialog. Returning false
 * leaves the click unhandled, so the preference's default click handling still runs.
 */
final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

	final PreferencesActivity preferences;

	PreferenceClickListener(PreferencesActivity preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		this.preferences.showClearHistoryDialog();
		return false;
	}
}
