package com.torlelia.barcode;

import android.view.View;

/**
 * Click handler that sets result code 7226 and then closes the profile screen; the result must be
 * set before finish to reach the caller.
 */
final class ProfileFinishListener implements View.OnClickListener {

	final ProfileActivity profile;

	ProfileFinishListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final View v) {
		profile.setResult(7226);
		profile.finish();
	}
}
