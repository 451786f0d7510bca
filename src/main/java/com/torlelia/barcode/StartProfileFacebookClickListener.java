/*
 * Starts the Facebook login only when a network is present: it looks up ConnectivityManager,
 * stores it on the activity and checks getActiveNetworkInfo, where null means no default network.
 * Without one, a dialog is shown instead.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.OnClickListener;

final class StartProfileFacebookClickListener implements OnClickListener {
	
	final StartProfileActivity activity;
	
	StartProfileFacebookClickListener(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (activity.connectivityManager.getActiveNetworkInfo() != null) {
			StartProfileActivity.loginWithFacebook(activity);
		} else {
			StartProfileActivity.showNoNetworkDialog(activity);
		}
	}

}
