/*
 * Doing the download in doInBackground keeps network work off the UI thread, and onPostExecute
 * then updates the activity's avatar field and view on the UI thread.
 */
package com.torlelia.barcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.customviews.BitmapUtils;
import com.torlelia.barcode.profile.ProfilePictureLoader;
import com.torlelia.barcode.profile.ProfileSession;

/**
 * Loads the profile picture from the profile's picture URL off the UI thread and shows it rounded.
 */
public final class LoadProfilePictureTask extends
		AsyncTask<Void, Void, Bitmap> {
	
	final SignUpActivity activity;
	
	public LoadProfilePictureTask(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Bitmap doInBackground(final Void... params) {
		return ProfilePictureLoader.loadBitmap(ProfileSession.getInstance().getProfile().getPictureUrl());
	}
	
	@Override
	protected final void onPostExecute(final Bitmap result) {
		super.onPostExecute(result);
		// A null bitmap leaves both the avatar field and the image view unchanged.
		if (result != null) {
			activity.avatar = result;
			final int width = activity.avatar.getWidth();
			// Passes half the width to roundCorners, for example 100 for a 200-pixel-wide bitmap.
			// The field then holds the rounded copy, so later uploads of the avatar send this
			// version.
			activity.avatar = BitmapUtils.roundCorners(activity.avatar, width / 2);
			activity.avatarView.setImageBitmap(activity.avatar);
		}
	}

}
