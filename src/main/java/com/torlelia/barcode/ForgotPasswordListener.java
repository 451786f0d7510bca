/*
 * Launches the forgot-password screen from the login activity on click, with request code 0, so
 * its result returns to the login activity.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

final class ForgotPasswordListener implements View.OnClickListener {
	final LoginActivity activity;

	ForgotPasswordListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent forgotPasswordIntent = new Intent(activity.getApplicationContext(),
				ForgotPasswordActivity.class);
		activity.startActivityForResult(forgotPasswordIntent, 0);
	}
}
