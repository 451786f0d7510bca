package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.GooglePlusProfileMapper;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SocialProvider;

import java.io.File;

/**
 * Builds a profile from the connected Google+ client, signs in to the backend and caches the
 * user's picture.
 */
final class GoogleLoginTask extends AsyncTask<Void, Void, Void> {

	ProfileData account;
	LoginProcessor loginRequest;
	final ProfileActivity profile;

	GoogleLoginTask(ProfileActivity profile) {
		this.profile = profile;
	}

	private Void fetchGoogleProfile() {
		// form up google profile data
		this.account = GooglePlusProfileMapper.toProfile(this.profile.plusClient);

		// A null profile skips the backend login, and onPostExecute then only disconnects and
		// closes the dialog.
		if (this.account != null) {

			// create backend login request for account
			this.loginRequest = new LoginProcessor(profile.getApplicationContext(), LoginType.PROVIDER_LOGIN,
					SocialProvider.GOOGLE, this.account.getProviderId());
			this.loginRequest.execute();

			// if successful, fetch user pic
			if (this.loginRequest.isSuccess()) {
				// create image request
				LoginProcessor photoRequest = new LoginProcessor(LoginType.GET_PICTURE, ProfileSession.getInstance()
						.getProfile().getId());
				photoRequest.execute();
				if (photoRequest.getBitmap() != null) {
					// store the picture in the files directory
					Bitmap photo = photoRequest.getBitmap();
					File cacheDir = profile.getExternalFilesDir(null);
					ImageFileCache.saveImage(cacheDir, ProfileSession.getInstance().getProfile().getId(), photo);
				}
			}
		}
		return null;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return fetchGoogleProfile();
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);

		if (this.account != null) {
			// loginRequest is set whenever account is non-null, so the check above guards this
			// read.
			if (this.loginRequest.isSuccess()) {
				ProfileSession.getInstance().setLoggedIn(true);
				this.profile.updateProfileView();
			} else {
				// Backend login failed, so the Google profile is kept, marked as Google's, and sign-up
				// opens with request code 109.
				ProfileSession.getInstance().setProfile(this.account);
				ProfileSession.getInstance().markGoogleProfile();
				Intent profileIntent = new Intent(this.profile.getApplicationContext(), SignUpActivity.class);
				this.profile.startActivityForResult(profileIntent, 109);
			}
		}

		// disconnect from plus api
		profile.disconnectPlusClient();

		// dismiss dialog
		if (this.profile.progressDialog != null && this.profile.progressDialog.isShowing()) {
			// The checks are needed because the connect click creates this dialog in only one
			// branch.
			this.profile.progressDialog.dismiss();
		}
	}
}
