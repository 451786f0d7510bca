/*
 * Finishes the history and favorites screen on click, handing result code 7226 back to the
 * activity that started it.
 */
package com.torlelia.barcode;

import android.view.View;

final class HistoryFavoritesCloseListener implements View.OnClickListener {
	final HistoryFavoritesScreen screen;

	HistoryFavoritesCloseListener(HistoryFavoritesScreen historyFavoritesScreen) {
		this.screen = historyFavoritesScreen;
	}

	public final void onClick(View v) {
		screen.setResult(7226);
		screen.finish();
	}
}
