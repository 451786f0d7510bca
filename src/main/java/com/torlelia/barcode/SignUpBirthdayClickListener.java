/*
 * Asks the activity to show managed dialog 2 on a tap; apart from the activity reference, the
 * listener holds no state.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.View.OnClickListener;

final class SignUpBirthdayClickListener implements OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpBirthdayClickListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		// Dialog id 2; the activity decides what it shows.
		activity.showDialog(2);
	}

}
