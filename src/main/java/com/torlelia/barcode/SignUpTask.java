/*
 * Registers a new account in the background. Only if that first step succeeds does it upload the
 * optional profile fields, the avatar if one was chosen, and the Facebook or Google id flagged in
 * the session. Each step builds a new SignUpProcessor into the shared loader field and executes
 * it. On the UI thread it closes the progress dialog. On success it caches the avatar, records the
 * profile as the logged-in user and shows dialog 1. On failure it shows dialog 0.
 */
package com.torlelia.barcode;

import android.os.AsyncTask;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SocialProvider;
import com.torlelia.barcode.profile.SignUpOperation;
import com.torlelia.barcode.profile.SignUpProcessor;

final class SignUpTask extends
		AsyncTask<Void, Void, Void> {

	final SignUpActivity activity;
	
	SignUpProcessor loader;
	
	boolean loggedIn = false;
	
	SignUpTask(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(final Void... param) {
		loader = new SignUpProcessor(SignUpOperation.SIGN_UP, activity.username, activity.password,
				activity.email, activity.country);
		loader.execute();
		// Set only from the account step, this flag gates every later upload and the dialog chosen
		// in onPostExecute. Results of the later uploads never change it.
		loggedIn = loader.isSuccess();
		if (loggedIn) {
			loader = new SignUpProcessor(SignUpOperation.UPLOAD_OPTIONAL_DATA, activity.username, activity.password,
					activity.email, activity.country, activity.firstName, activity.lastName, activity.phone, activity.city,
					activity.birthday, activity.gender);
			loader.execute();
			if (activity.avatar != null) {
				loader = new SignUpProcessor(SignUpOperation.UPLOAD_PICTURE, activity.avatar);
				loader.execute();
			}
			// facebookProfile is set by the Facebook login path, so the Facebook id is linked here.
			if (ProfileSession.getInstance().isFacebookProfile()) {
				final ProfileData profile = ProfileSession.getInstance().getProfile();
				loader = new SignUpProcessor(SignUpOperation.UPLOAD_PROVIDER_ID, SocialProvider.FACEBOOK, profile.getId(), profile.getFacebookId());
				loader.execute();
			}
			// markGoogleProfile comes from the Google login path. Both links may run in one sign-up.
			if (ProfileSession.getInstance().isGoogleProfile()) {
				final ProfileData profile = ProfileSession.getInstance().getProfile();
				loader = new SignUpProcessor(SignUpOperation.UPLOAD_PROVIDER_ID, SocialProvider.GOOGLE, profile.getId(), profile.getProviderId());
				loader.execute();
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		// Dismissed before branching, so the progress dialog closes on both outcomes.
		activity.progressDialog.dismiss();
		if (loggedIn) {
			final ProfileData profile = ProfileSession.getInstance().getProfile();
			if (activity.avatar != null) {
				// The avatar is stored under the profile id in the app's external files directory
				// only after a successful sign-up.
				ImageFileCache.saveImage(activity.getExternalFilesDir(null), profile.getId(), activity.avatar);
			}
			DbManager.getInstance(activity.getApplicationContext()).saveLoginUser(profile);
			activity.showDialog(1);
		} else {
			activity.showDialog(0);
		}
		super.onPostExecute(result);
	}

}
