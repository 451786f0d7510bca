/*
 * Dialog button listener for the profile screen that cancels the clicked dialog, which also fires
 * the dialog's cancel listener, if one is set.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class CancelProfileDialogListener implements DialogInterface.OnClickListener {

	final ProfileActivity profile;

	CancelProfileDialogListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
