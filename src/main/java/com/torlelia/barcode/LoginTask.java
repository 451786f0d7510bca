/*
 * Logs in off the UI thread, then updates the login screen. doInBackground sends the credentials
 * through a LoginProcessor and, on success, fetches and caches the profile picture. onPostExecute
 * dismisses the progress dialog, then either finishes with result 64465 or marks both fields with
 * an error icon, shakes them and shows a toast. The request field carries the outcome from the
 * background step to the UI step, so onPostExecute relies on login having assigned it.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileSession;

final class LoginTask extends AsyncTask<String, Void, Void> {
	final LoginActivity activity;
	LoginProcessor request;

	LoginTask(LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * params must hold username then password; fewer than two throws.
	 */
	private Void login(String... params) {
		String username = params[0];
		String password = params[1];
		request = new LoginProcessor(LoginType.TORLELIA_LOGIN,
				username, password, activity.getApplicationContext());
		request.execute();
		// The picture is fetched only after login succeeds, using the id of the profile held by
		// the session.
		if(request.isSuccess()){
			//get profile picture
			LoginProcessor picRequest = new LoginProcessor(LoginType.GET_PICTURE,
					ProfileSession.getInstance().getProfile().getId());
			picRequest.execute();
			if(picRequest.getBitmap() != null){
				Bitmap pic = picRequest.getBitmap();
				// The picture is cached under the app's external files directory, keyed by
				// profile id.
				ImageFileCache.saveImage(activity.getExternalFilesDir(null),ProfileSession.getInstance().getProfile().getId(),pic);
			}
		}
		return null;
	}

	@Override
	protected Void doInBackground(String... params) {
		return this.login(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		activity.progressDialog.dismiss();
		if (request.isSuccess()) {
			Intent returnIntent = new Intent();
			activity.setResult(64465, returnIntent);
			activity.finish();
		} else {
			activity.usernameField
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.error_edit_ico, 0);
			activity.usernameField.invalidate();
			activity.usernameField.requestFocus();
			// Each watcher clears its field's error icon as soon as the user edits that field.
			activity.usernameField
					.addTextChangedListener(new UsernameErrorWatcher(this));

			activity.passwordField
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.error_edit_ico, 0);
			activity.passwordField.invalidate();
			// Focus ends on the password field because it is requested last.
			activity.passwordField.requestFocus();
			activity.passwordField
					.addTextChangedListener(new PasswordErrorWatcher(this));

			Animation shake = AnimationUtils.loadAnimation(
					activity.getApplicationContext(), R.anim.shaker);
			activity.usernameField.startAnimation(shake);
			activity.passwordField.startAnimation(shake);

			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.login_wrong_user_pass),
					Toast.LENGTH_LONG).show();
		}
	}
}
