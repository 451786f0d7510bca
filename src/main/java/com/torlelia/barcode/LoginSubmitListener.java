/*
 * Starts a login from the form: hides the keyboard, reads username and password, shows a progress
 * dialog, and runs a LoginTask in the background with both values.
 */
package com.torlelia.barcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class LoginSubmitListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginSubmitListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);
		String username = activity.usernameField.getText().toString();
		String password = activity.passwordField.getText().toString();
		// Kept on the activity because LoginTask dismisses it when it finishes.
		activity.progressDialog = ProgressDialog.show(activity, activity
				.getString(R.string.login_dialog_title), activity
				.getString(R.string.login_dialog_message));
		new LoginTask(activity).execute(new String[] { username,
				password });
	}
}
