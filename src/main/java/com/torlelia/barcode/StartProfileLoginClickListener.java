/*
 * Opens the login screen for a result under request code 112 when a network is active. When none
 * is active, it shows the start-profile screen's no-network dialog instead.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.OnClickListener;

final class StartProfileLoginClickListener implements OnClickListener {
	
	final StartProfileActivity activity;
	
	StartProfileLoginClickListener(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Looked up on each click and stored on the activity before the check.
		activity.connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline, and showNoNetworkDialog runs instead of
		// opening login.
		if (activity.connectivityManager.getActiveNetworkInfo() != null) {
			final Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
			activity.startActivityForResult(intent, 112);
		} else {
			StartProfileActivity.showNoNetworkDialog(activity);
		}
	}

}
