/*
 * Sign-up link handler on the login screen: it ends LoginActivity and leaves the next step to the
 * activity that started it, through the result code.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

final class LoginSignUpListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginSignUpListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent resultIntent = new Intent();
		// Result code 111 is returned with an empty intent.
		activity.setResult(111, resultIntent);
		activity.finish();
	}
}
