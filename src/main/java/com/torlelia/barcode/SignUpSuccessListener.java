/*
 * Ends the sign-up screen once the success dialog's button is pressed; it ignores which button was
 * pressed and does not dismiss the dialog itself.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class SignUpSuccessListener implements DialogInterface.OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpSuccessListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// 186447 tells the caller the account was created, so it marks the user logged in and
		// goes on. The result is set before finish() so the caller receives it.
		activity.setResult(186447);
		activity.finish();
	}
	
}
