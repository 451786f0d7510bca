/*
 * Starts Google sign-in from the start-profile screen. With no active network it shows only the
 * no-network dialog. Online, it marks a Google login as pending. For the Google button with the
 * plus client not yet connected, it shows a progress dialog if no connection result is stored, or
 * resolves the stored one. If sending that resolution fails, the stored result is cleared and the
 * client connects again.
 */
package com.torlelia.barcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.OnClickListener;

final class StartProfileGoogleClickListener implements OnClickListener {
	
	final StartProfileActivity activity;
	
	StartProfileGoogleClickListener(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		// The connectivity manager is looked up on every click and kept on the activity.
		activity.connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is detected by a null active network; then only showNoNetworkDialog
		// runs.
		if (activity.connectivityManager.getActiveNetworkInfo() != null) {
			StartProfileActivity.markGoogleLoginPending(activity);

			// A click from any other view only marks the login as pending.
			if (v.getId() == R.id.start_profile_google) {
				// An already connected client gets no further action here.
				if (!activity.plusClient.isConnected()) {
					if (activity.connectionResult == null) {
						// nothing to resolve yet, only show progress
						activity.progressDialog = new ProgressDialog(activity);
						activity.progressDialog.setMessage(activity.getString(R.string.progress_dialog_fetch_google));
						activity.progressDialog.show();
					} else {
						try {
							StartProfileActivity.startConnectionResolution(activity);
						} catch (final IntentSender.SendIntentException e) {
							StartProfileActivity.clearConnectionResult(activity);
							activity.plusClient.connect();
						}
					}
				}
			}
		} else {
			StartProfileActivity.showNoNetworkDialog(activity);
		}
	}

}
