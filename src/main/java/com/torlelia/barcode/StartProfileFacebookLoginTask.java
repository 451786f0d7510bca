/*
 * Runs the Facebook login chain off the UI thread: three network steps in doInBackground, each run
 * only after the one before it succeeds, then the screen change in onPostExecute. profileLoader
 * and providerLoader carry the outcomes from the background thread to onPostExecute, which runs
 * after doInBackground returns. The progress dialog and the activity belong to
 * StartProfileActivity; the task only uses them.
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

/**
 * Logs in with a Facebook token: fetches the Facebook profile, tries a provider login and caches
 * the picture. Known users go to capture, unknown ones to sign-up.
 */
final class StartProfileFacebookLoginTask extends
		AsyncTask<String, Void, Void> {

	final StartProfileActivity activity;
	
	/**
	 * Null until the profile fetch succeeds; onPostExecute reads it only inside the branch where
	 * profileLoader succeeded.
	 */
	LoginProcessor providerLoader;
	
	/**
	 * Always assigned in doInBackground before execute, so onPostExecute can read it unless
	 * doInBackground threw first.
	 */
	FacebookProcessor profileLoader;
	
	StartProfileFacebookLoginTask(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(final String... params) {
		// Expects the token as params[0].
		profileLoader = new FacebookProcessor(FacebookRequestType.PROFILE_DATA, params[0]);
		// Stored in the session before the fetch, so it is kept even if the fetch fails.
		ProfileSession.getInstance().setUserToken(params[0]);
		profileLoader.execute();
		if (profileLoader.isSuccess()) {
			providerLoader = new LoginProcessor(activity.getApplicationContext(), LoginType.PROVIDER_LOGIN, SocialProvider.FACEBOOK,
					profileLoader.getProfile().getFacebookId());
			providerLoader.execute();
			// The picture is fetched only for an existing account, by the id now in the session
			// profile.
			if (providerLoader.isSuccess()) {
				// load the image
				final LoginProcessor pictureLoader = new LoginProcessor(LoginType.GET_PICTURE,
						ProfileSession.getInstance().getProfile().getId());
				pictureLoader.execute();
				if (pictureLoader.getBitmap() != null) {
					final Bitmap bitmap = pictureLoader.getBitmap();
					// Saved under the account id in the app's external files folder; if no bitmap
					// came back, caching is skipped and the login still goes ahead.
					ImageFileCache.saveImage(activity.getExternalFilesDir(null), ProfileSession.getInstance().getProfile().getId(), bitmap);
				}
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		// The activity must have shown progressDialog before this task was executed; a null dialog
		// here throws NullPointerException.
		activity.progressDialog.dismiss();
		// If the Facebook profile fetch failed, nothing happens beyond dismissing the progress
		// dialog.
		if (profileLoader.isSuccess()) {
			if (providerLoader.isSuccess()) {
				// The logged-in flag is set here on the UI thread, after the picture was cached in
				// the background.
				ProfileSession.getInstance().setLoggedIn(true);
				final Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				// The Facebook profile and the facebookProfile flag let SignUpTask link the Facebook id
				// after registration. 110 marks this sign-up result.
				ProfileSession.getInstance().setProfile(profileLoader.getProfile());
				ProfileSession.getInstance().setFacebookProfile(true);
				final Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
				activity.startActivityForResult(intent, 110);
			}
		}
	}

}
