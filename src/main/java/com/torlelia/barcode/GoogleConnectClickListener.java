package com.torlelia.barcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.view.View;

/**
 * Click handler for Google connection. With an active network it asks the profile to fetch from
 * Google. For the connect button with a disconnected client, it shows a progress dialog when no
 * resolution is pending, or starts the pending resolution. If that resolution cannot be sent, it
 * clears the stored result and connects again. Without a network it shows the no-network dialog.
 */
final class GoogleConnectClickListener implements View.OnClickListener {

	final ProfileActivity profile;

	GoogleConnectClickListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final View view) {
		this.profile.connectivityManager = (ConnectivityManager) profile.getApplicationContext().getSystemService(
			Context.CONNECTIVITY_SERVICE);
		// only proceed if there is an active network
		if (this.profile.connectivityManager.getActiveNetworkInfo() != null) {
			this.profile.requestGoogleFetch();

			if (view.getId() == R.id.meConnectGoogle && !profile.plusClient.isConnected()) {
				if (profile.resolutionResult == null) {
					profile.progressDialog = new ProgressDialog(profile);
					profile.progressDialog.setMessage(profile.getString(R.string.progress_dialog_fetch_google));
					// The dialog stays up until GoogleLoginTask dismisses it after the connection
					// work ends.
					profile.progressDialog.show();
				} else {
					try {
						this.profile.startConnectionResolution();
					} catch (IntentSender.SendIntentException e) {
						this.profile.clearConnectionResult();
						profile.plusClient.connect();
					}
				}
			}
		} else {
			this.profile.showNoNetworkDialog();
		}
	}

}
