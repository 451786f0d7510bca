/*
 * Submits the sign-up or profile edit form: copies the field values into the activity, shows a
 * progress dialog, then starts one of two background tasks chosen by the activity's requestCode.
 * readFormData always runs before either task starts.
 */
package com.torlelia.barcode;

import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;

final class SignUpSubmitListener implements OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpSubmitListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		SignUpActivity.readFormData(activity);
		// The dialog is stored on the activity: every failed check in validateAndSubmit, SignUpTask
		// and UploadOptionalDataTask dismiss it. Its text is the screen's title, sign up or edit.
		activity.progressDialog = ProgressDialog.show(activity, null, activity.header.titleText.getText());
		// Request 3348 edits an existing profile, so only the optional data is sent. Otherwise the
		// username is checked first and UserExistsTask then calls validateAndSubmit.
		if (activity.requestCode == 3348) {
			new UploadOptionalDataTask(activity).execute();
		} else {
			new UserExistsTask(activity).execute();
		}
	}

}
