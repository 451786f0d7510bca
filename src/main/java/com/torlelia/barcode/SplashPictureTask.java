/*
 * In the background, loads the profile by id and then fetches the picture for the session
 * profile's id. Any returned bitmap is written to the image cache in external files under that id.
 * The picture request reads the id from the session's profile, so it runs after the profile load.
 * No UI work follows.
 */
package com.torlelia.barcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileByIdProcessor;
import com.torlelia.barcode.profile.ProfileSession;

final class SplashPictureTask extends AsyncTask<Void, Void, Void> {
	
	final SplashScreen screen;
	
	SplashPictureTask(final SplashScreen screen) {
		this.screen = screen;
	}
	
	@Override
	protected final Void doInBackground(final Void... params) {
		final ProfileByIdProcessor profileLoader = new ProfileByIdProcessor(screen.getApplicationContext());
		profileLoader.execute();
		// load the image
		final LoginProcessor pictureLoader = new LoginProcessor(LoginType.GET_PICTURE,
				String.valueOf(ProfileSession.getInstance().getProfile().getId()));
		pictureLoader.execute();
		// When no bitmap comes back, nothing is written and any picture already cached stays.
		if (pictureLoader.getBitmap() != null) {
			final Bitmap bitmap = pictureLoader.getBitmap();
			ImageFileCache.saveImage(screen.getExternalFilesDir(null), ProfileSession.getInstance().getProfile().getId(), bitmap);
		}
		return null;
	}

}
