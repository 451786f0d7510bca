/*
 * Opens the sign-up screen for a result under request code 111. Unlike the login and Google
 * buttons, it does not check the network first.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class StartProfileSignUpClickListener implements OnClickListener {
	
	final StartProfileActivity activity;
	
	StartProfileSignUpClickListener(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
		activity.startActivityForResult(intent, 111);
	}

}
