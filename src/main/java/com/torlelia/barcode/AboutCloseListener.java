/*
 * Closes the about screen on click, first setting a fixed result code for its caller.
 */
package com.torlelia.barcode;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener {
	final AboutActivity activity;

	AboutCloseListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.setResult(7226);
		activity.finish();
	}
}
