package com.torlelia.barcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;

/**
 * Click handler that reloads the stored login user's profile. It first checks for an active
 * network and shows the no-network dialog otherwise. If the database holds no login user, the
 * click does nothing. Otherwise it shows a progress dialog, which ProfileFetchTask dismisses when
 * it finishes, and starts that task.
 */
final class FetchProfileClickListener implements View.OnClickListener {

	final ProfileActivity profile;

	FetchProfileClickListener(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void onClick(final View view) {
		this.profile.connectivityManager = (ConnectivityManager) profile.getApplicationContext().getSystemService(
			Context.CONNECTIVITY_SERVICE);
		// only proceed if there is an active network
		if (this.profile.connectivityManager.getActiveNetworkInfo() != null) {
			ProfileData loginProfile = DbManager.getInstance(profile).getLoginUser();
			if (loginProfile != null) {
				this.profile.progressDialog = ProgressDialog.show(this.profile, null, this.profile
						.getString(R.string.progress_dialog_fetch_profile_date));

				// Must happen before the task starts, because ProfileFetchTask reads the profile
				// id from the session.
				ProfileSession.getInstance().setProfile(loginProfile);

				new ProfileFetchTask(this.profile).execute();
			}
		} else {
			this.profile.showNoNetworkDialog();
		}
	}
}
