/*
 * Only onTextChanged does any work; the other two callbacks are empty. The cleared field is always
 * the activity's passwordEdit, and clearing runs on every change, even when no icon is set,
 * because the call has no guard.
 */
package com.torlelia.barcode;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * On any text change, clears all four compound drawables of the password field, where
 * validateAndSubmit puts its error icon.
 */
final class SignUpPasswordWatcher implements TextWatcher {
	
	final SignUpActivity activity;
	
	SignUpPasswordWatcher(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		activity.passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		
	}
	
	@Override
	public final void afterTextChanged(final Editable s) {
		
	}

}
