/*
 * Clears the error marker on the change-password screen's current-password field as soon as the
 * user edits it; of the three TextWatcher callbacks, only onTextChanged does any work.
 */
package com.torlelia.barcode;

import android.text.Editable;
import android.text.TextWatcher;

final class WrongCurrentPasswordWatcher implements TextWatcher {

	final ChangePasswordActivity activity;

	WrongCurrentPasswordWatcher(ChangePasswordActivity activity) {
	    this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) { }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Any edit to this field removes every compound drawable from the current password field;
		// 0 means no drawable on that side.
		activity.currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
}
