/*
 * Opens the change-password screen for a result under request code 2269, so the sign-up activity
 * can tell this return apart when handling results.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class SignUpChangePasswordClickListener implements OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpChangePasswordClickListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity.getApplicationContext(), ChangePasswordActivity.class);
		activity.startActivityForResult(intent, 2269);
	}

}
