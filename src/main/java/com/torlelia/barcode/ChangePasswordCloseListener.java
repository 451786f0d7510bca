/*
 * Closes the change-password screen on click, after setting the same fixed result code the about
 * screen uses.
 */
package com.torlelia.barcode;

import android.view.View;

final class ChangePasswordCloseListener implements View.OnClickListener {
	final ChangePasswordActivity activity;

	ChangePasswordCloseListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.setResult(7226);
		activity.finish();
	}
}
