package com.torlelia.barcode;

import android.content.DialogInterface;

/**
 * Dialog button listener that logs the profile out on any button it is attached to, ignoring which
 * one.
 */
final class ProfileDialogConfirmListener implements DialogInterface.OnClickListener {

	final ProfileActivity profile;

	ProfileDialogConfirmListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		profile.logout();
	}

}
