package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileByIdProcessor;
import com.torlelia.barcode.profile.ProfileSession;

import java.io.File;

/**
 * Background refresh of the session's profile for the profile screen. On the work thread it
 * requests the profile by id, then downloads the picture for the session profile's id and caches
 * it under the external files directory. On the UI thread it dismisses the progress dialog shown
 * by FetchProfileClickListener and opens the sign-up screen with request code 3348, whatever the
 * requests returned.
 */
final class ProfileFetchTask extends AsyncTask<Void, Void, Void> {

	final ProfileActivity profile;

	ProfileFetchTask(ProfileActivity profile) {
		this.profile = profile;
	}

	private Void fetchProfile() {

		ProfileByIdProcessor profileRequest = new ProfileByIdProcessor(this.profile.getApplicationContext());
		profileRequest.execute();

		// The profile id is read from the session, so the session must already hold a profile when
		// the task runs.
		LoginProcessor photoRequest = new LoginProcessor(LoginType.GET_PICTURE, String.valueOf(ProfileSession
				.getInstance().getProfile().getId()));
		photoRequest.execute();
		if (photoRequest.getBitmap() != null) {
			Bitmap photo = photoRequest.getBitmap();
			File cacheDir = this.profile.getExternalFilesDir(null);
			ImageFileCache.saveImage(cacheDir, ProfileSession.getInstance().getProfile().getId(), photo);
		}

		return null;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return fetchProfile();
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		// There is no null check, so the task must only be started after the progress dialog is
		// shown.
		this.profile.progressDialog.dismiss();

		Intent profileIntent = new Intent(this.profile.getApplicationContext(), SignUpActivity.class);
		this.profile.startActivityForResult(profileIntent, 3348);
	}
}
