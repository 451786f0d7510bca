/*
 * Runs the Google login chain off the UI thread and picks the next screen on the UI thread.
 * doInBackground fills profile and loginRequest; onPostExecute reads loginRequest only when
 * profile is non-null, the only case in which it was assigned. Unlike the Facebook task, it also
 * disconnects the Google client and checks the progress dialog for null.
 */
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

/**
 * Maps the Plus client's person to a profile, tries a provider login by Google id and caches the
 * picture.
 */
final class StartProfileGoogleLoginTask extends
		AsyncTask<Void, Void, Void> {
	
	final StartProfileActivity activity;

	/**
	 * Null when the Plus client yields no person; it gates every later step in both methods.
	 */
	ProfileData profile;
	
	/**
	 * Assigned only when profile is non-null, and always executed before it is read.
	 */
	LoginProcessor loginRequest;
	
	StartProfileGoogleLoginTask(final StartProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(final Void... params) {
		profile = GooglePlusProfileMapper.toProfile(activity.plusClient);
		// A null profile skips everything, and onPostExecute then only disconnects and hides
		// progress.
		if (profile != null) {
			loginRequest = new LoginProcessor(activity.getApplicationContext(), LoginType.PROVIDER_LOGIN, SocialProvider.GOOGLE,
					profile.getProviderId());
			loginRequest.execute();
			if (loginRequest.isSuccess()) {
				// load the image
				final LoginProcessor pictureLoader = new LoginProcessor(LoginType.GET_PICTURE,
						ProfileSession.getInstance().getProfile().getId());
				pictureLoader.execute();
				if (pictureLoader.getBitmap() != null) {
					final Bitmap bitmap = pictureLoader.getBitmap();
					// Cached by account id in the app's external files folder, the same place the
					// Facebook login tasks write to.
					ImageFileCache.saveImage(activity.getExternalFilesDir(null), ProfileSession.getInstance().getProfile().getId(), bitmap);
				}
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		if (profile != null) {
			if (loginRequest.isSuccess()) {
				ProfileSession.getInstance().setLoggedIn(true);
				final Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
				activity.startActivity(intent);
				// finish removes this screen from the back stack, so going back from capture does
				// not return here.
				activity.finish();
			} else {
				// markGoogleProfile makes SignUpTask link the Google provider id after registration. 109
				// marks this sign-up result.
				ProfileSession.getInstance().setProfile(profile);
				ProfileSession.getInstance().markGoogleProfile();
				final Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
				activity.startActivityForResult(intent, 109);
			}
		}
		// Runs on every outcome, including a null profile.
		activity.disconnectGoogleClient();
		// The progress dialog is created only on one path of the Google click, so it may be null
		// here.
		if (activity.progressDialog != null) {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
		}
	}

}
