package com.torlelia.barcode;

import android.view.View;

final class ChangePasswordSubmitListener implements View.OnClickListener {
	final ChangePasswordActivity activity;

	ChangePasswordSubmitListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The fields are read first. The change task starts only when validateFields returns
		// true.
		ChangePasswordActivity.readFields(this.activity);

		if (ChangePasswordActivity.validateFields(this.activity)) {
			new PasswordChangeTask(activity).execute(new Void[] {});
		}
	}
}
