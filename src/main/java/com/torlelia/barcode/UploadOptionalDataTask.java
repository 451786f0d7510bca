/*
 * Updates an existing profile's optional fields in the background, then uploads the avatar if the
 * activity has one. On the UI thread it dismisses the progress dialog and replaces the cached
 * picture for the session profile with the avatar. It then saves the profile as the logged-in user
 * and finishes with RESULT_OK and an empty intent. No upload outcome is checked before finishing.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SignUpOperation;
import com.torlelia.barcode.profile.SignUpProcessor;

final class UploadOptionalDataTask extends
		AsyncTask<Void, Void, Void> {
	
	final SignUpActivity activity;
	
	SignUpProcessor loader;
	
	UploadOptionalDataTask(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(final Void... params) {
		loader = new SignUpProcessor(SignUpOperation.UPLOAD_OPTIONAL_DATA, activity.country,
				activity.firstName, activity.lastName, activity.phone, activity.city,
				activity.birthday, activity.gender);
		loader.execute();
		if (activity.avatar != null) {
			loader = new SignUpProcessor(SignUpOperation.UPLOAD_PICTURE, activity.avatar);
			loader.execute();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		activity.progressDialog.dismiss();
		final ProfileData profile = ProfileSession.getInstance().getProfile();
		if (activity.avatar != null) {
			// A cached file is deleted first so the save writes the new avatar in its place.
			if (ImageFileCache.imageExists(activity.getExternalFilesDir(null), profile.getId())) {
				ImageFileCache.deleteImage(activity.getExternalFilesDir(null), profile.getId());
			}
			ImageFileCache.saveImage(activity.getExternalFilesDir(null), profile.getId(), activity.avatar);
		}
		DbManager.getInstance(activity.getApplicationContext()).saveLoginUser(profile);
		final Intent intent = new Intent();
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

}
