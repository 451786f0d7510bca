/*
 * Runs a USER_EXISTS check for the typed username in the background and stores the processor in
 * the activity's userService. validateAndSubmit, called afterwards on the UI thread, can then read
 * the answer from it.
 */
package com.torlelia.barcode;

import android.os.AsyncTask;

import com.torlelia.barcode.profile.SignUpOperation;
import com.torlelia.barcode.profile.SignUpProcessor;

final class UserExistsTask extends AsyncTask<Void, Void, Void> {
	
	final SignUpActivity activity;
	
	UserExistsTask(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(final Void... params) {
		activity.userService = new SignUpProcessor(SignUpOperation.USER_EXISTS, activity.usernameEdit.getText().toString());
		activity.userService.execute();
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {
		activity.validateAndSubmit();
		super.onPostExecute(result);
	}

}
