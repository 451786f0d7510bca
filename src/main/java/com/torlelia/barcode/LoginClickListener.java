package com.torlelia.barcode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

/**
 * Click handler that opens the login screen when a network is active, and otherwise shows the
 * no-network dialog.
 */
final class LoginClickListener implements View.OnClickListener {

	final ProfileActivity profile;

	LoginClickListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final View view) {
		this.profile.connectivityManager = (ConnectivityManager) profile.getApplicationContext().getSystemService(
			Context.CONNECTIVITY_SERVICE);
		// only proceed if there is an active network
		if (this.profile.connectivityManager.getActiveNetworkInfo() != null) {
			Intent loginIntent = new Intent(profile.getApplicationContext(), LoginActivity.class);
			// The login screen's result comes back to the profile activity's onActivityResult with
			// request code 112.
			profile.startActivityForResult(loginIntent, 112);
		} else {
			this.profile.showNoNetworkDialog();
		}
	}

}
