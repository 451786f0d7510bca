/*
 * Clears the compound drawables on the current-password field whenever the watched text changes.
 * The before and after callbacks do nothing.
 */
package com.torlelia.barcode;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordFieldWatcher implements TextWatcher {
	final ChangePasswordActivity activity;

	PasswordFieldWatcher(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(
			Editable editable) {
	}

	@Override
	public final void beforeTextChanged(
			CharSequence text, int start,
			int count, int after) {

	}

	@Override
	public final void onTextChanged(
			CharSequence text, int start,
			int before, int count) {
		// Passing zero for all four resource ids removes the left, top, right and bottom
		// drawables.
		activity.currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

}
