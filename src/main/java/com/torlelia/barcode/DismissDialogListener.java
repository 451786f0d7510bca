package com.torlelia.barcode;

import android.content.DialogInterface;

/**
 * Dialog button listener for the profile screen that dismisses the clicked dialog without firing
 * its cancel listener.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	final ProfileActivity profile;

	DismissDialogListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
