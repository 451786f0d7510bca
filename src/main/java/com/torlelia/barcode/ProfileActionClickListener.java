package com.torlelia.barcode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

/**
 * Click handler that opens the logout confirmation dialog when a network is active, and otherwise
 * shows the no-network dialog.
 */
final class ProfileActionClickListener implements View.OnClickListener {

	final ProfileActivity profile;

	ProfileActionClickListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final View view) {
		this.profile.connectivityManager = (ConnectivityManager) profile.getApplicationContext().getSystemService(
			Context.CONNECTIVITY_SERVICE);
		// only proceed if there is an active network
		if (this.profile.connectivityManager.getActiveNetworkInfo() != null) {
			this.profile.showLogoutDialog();
		} else {
			this.profile.showNoNetworkDialog();
		}
	}

}
