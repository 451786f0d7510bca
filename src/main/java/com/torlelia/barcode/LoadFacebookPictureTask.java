/*
 * Fetches the signed-in user's profile image off the UI thread. Back on the UI thread, it rounds
 * the bitmap and shows it in the sign-up screen's avatar view. The request object is made in
 * doInBackground and read in onPostExecute through the pictureRequest field, relying on AsyncTask
 * to run the second after the first.
 */
package com.torlelia.barcode;

import android.os.AsyncTask;

import com.torlelia.barcode.customviews.BitmapUtils;
import com.torlelia.barcode.profile.FacebookProcessor;
import com.torlelia.barcode.profile.FacebookRequestType;
import com.torlelia.barcode.profile.ProfileSession;

/**
 * Downloads the Facebook profile image using the session's user token and shows it as the rounded
 * avatar.
 */
public final class LoadFacebookPictureTask extends AsyncTask<Void, Void, Void> {
	
	final SignUpActivity activity;
	
	FacebookProcessor pictureRequest;
	
	public LoadFacebookPictureTask(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(final Void... params) {
		// The token is read from the ProfileSession singleton when the task runs, not when it is
		// created.
		pictureRequest = new FacebookProcessor(FacebookRequestType.PROFILE_IMAGE, ProfileSession.getInstance().getUserToken());
		pictureRequest.execute();
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		// On failure the avatar and its view are left as they were.
		if (pictureRequest.isSuccess()) {
			activity.avatar = pictureRequest.getBitmap();
			final int width = activity.avatar.getWidth();
			// The second argument is half the width: 200 px gives 100, and 201 also gives 100 by
			// integer division.
			activity.avatar = BitmapUtils.roundCorners(activity.avatar, width / 2);
			activity.avatarView.setImageBitmap(activity.avatar);
		}
	}
	
}
