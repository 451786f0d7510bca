/*
 * Closes the dialog when a button is pressed and does nothing else; the stored activity is never
 * read, so no screen state changes.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class SignUpDismissListener implements DialogInterface.OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpDismissListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The sign-up failed; the form stays open so it can be sent again.
		dialog.dismiss();
	}
	
}
