/*
 * Removes the error icon from the login password field as soon as its text changes; the before and
 * after callbacks do nothing.
 */
package com.torlelia.barcode;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordErrorWatcher implements TextWatcher {
	final LoginTask task;

	PasswordErrorWatcher(LoginTask loginTask) {
		this.task = loginTask;
	}

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		task.activity.passwordField.setCompoundDrawablesWithIntrinsicBounds(0,
				0, 0, 0);
	}
}
