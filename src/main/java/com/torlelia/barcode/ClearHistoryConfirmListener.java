/*
 * Confirm button of the clear-history dialog. It deletes stored code files and every history
 * table, then raises a shared flag so an open history screen empties its lists. It also sets a
 * result code and disables the clear-history preference, since nothing is left to clear.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

import com.torlelia.barcode.profile.ProfileSession;

final class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {

	final PreferencesActivity preferences;

	ClearHistoryConfirmListener(PreferencesActivity preferences) {
		this.preferences = preferences;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int idx) {
		this.preferences.deleteCodeFiles();
		// clear history data
		preferences.historyDb.clearAllTables();

		// tell an open history screen to empty its lists
		ProfileSession.historyCleared = true;
		// The result code reaches whichever activity started the preferences screen for a result.
		preferences.setResult(8445533);
		preferences.clearHistoryPref.setEnabled(false);
		preferences.clearHistoryPref.setSelectable(false);
		preferences.clearHistoryPref.setSummary(R.string.preferences_clear_hist_summary_empty);
	}
}
