/*
 * Background login through Facebook, given the Facebook access token as the first parameter. The
 * work thread fetches the Facebook profile and stores the token in the session. Only if that fetch
 * succeeds does it log in to the backend, and only if the backend login succeeds does it download
 * the user's picture into the files cache. On the UI thread, onPostExecute either marks the
 * session as logged in and refreshes the profile view, or starts sign-up with the Facebook profile
 * when the backend did not know the user.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.FacebookProcessor;
import com.torlelia.barcode.profile.FacebookRequestType;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SocialProvider;

import java.io.File;

final class FacebookLoginTask extends AsyncTask<String, Void, Void> {

	FacebookProcessor request;
	LoginProcessor loginRequest;
	final ProfileActivity profile;

	FacebookLoginTask(ProfileActivity profile) {
		this.profile = profile;
	}

	/**
	 * params[0] must be present; it is both the request's token and the token kept in the session.
	 */
	private Void fetchFacebookProfile(String... params) {
		// form up profile request
		this.request = new FacebookProcessor(FacebookRequestType.PROFILE_DATA, params[0]);

		// store the token
		ProfileSession.getInstance().setUserToken(params[0]);

		this.request.execute();

		// if facebook login is successful, proceed with backend login
		if (this.request.isSuccess()) {
			// send login data to backend
			this.loginRequest = new LoginProcessor(profile.getApplicationContext(), LoginType.PROVIDER_LOGIN,
					SocialProvider.FACEBOOK, this.request.getProfile().getFacebookId());
			// loginRequest is set only when the Facebook request succeeds, which is why
			// onPostExecute checks request before reading loginRequest.
			this.loginRequest.execute();
			// if successful, fetch picture
			if (this.loginRequest.isSuccess()) {
				// The picture is looked up by the id of the profile held in the session, not by
				// the Facebook id.
				LoginProcessor photoRequest = new LoginProcessor(LoginType.GET_PICTURE, ProfileSession.getInstance()
						.getProfile().getId());
				photoRequest.execute();
				if (photoRequest.getBitmap() != null) {
					Bitmap photo = photoRequest.getBitmap();
					// Images are cached under the root of the app's external files directory,
					// keyed by profile id.
					File cacheDir = profile.getExternalFilesDir(null);
					ImageFileCache.saveImage(cacheDir, ProfileSession.getInstance().getProfile().getId(), photo);
				}
			}
		}
		return null;
	}

	@Override
	protected final Void doInBackground(String... params) {
		return fetchFacebookProfile(params);
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		// The progress dialog must already have been shown by the activity, because it is
		// dismissed here without a check.
		profile.progressDialog.dismiss();

		if (this.request.isSuccess()) {
			if (this.loginRequest.isSuccess()) {
				ProfileSession.getInstance().setLoggedIn(true);
				this.profile.updateProfileView();
			} else {
				// The backend did not accept the Facebook login, so the Facebook profile is kept
				// in the session, flagged as Facebook's, and sign-up opens with request code 110.
				ProfileSession.getInstance().setProfile(this.request.getProfile());
				ProfileSession.getInstance().setFacebookProfile(true);
				Intent profileIntent = new Intent(this.profile.getApplicationContext(), SignUpActivity.class);
				this.profile.startActivityForResult(profileIntent, 110);
			}
		}
		// Runs on every outcome, including a failed Facebook request.
		this.profile.clearFetchingProfile();
	}
}
