package com.torlelia.barcode;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click handler that opens the terms page in WebContentActivity. The page address goes
 * in the "requested_page" extra, the request code is 0, and the click is reported as unhandled.
 */
final class TermsClickListener implements Preference.OnPreferenceClickListener {

	final PreferencesActivity preferences;

	TermsClickListener(PreferencesActivity preferences) {
		this.preferences = preferences;
	}

	@Override
	public final boolean onPreferenceClick(final Preference p) {
		Intent termsIntent = new Intent(this.preferences.getApplicationContext(), WebContentActivity.class);
		termsIntent.putExtra("requested_page", "http://qrcode.example/static/terms_and_conditions");
		this.preferences.startActivityForResult(termsIntent, 0);
		return false;
	}
}
