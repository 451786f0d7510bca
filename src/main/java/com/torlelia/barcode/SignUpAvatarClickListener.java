/*
 * Opens the activity's managed dialog number 3 on a tap; showDialog has the activity build it
 * through onCreateDialog on first use and reuse it afterwards.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.View.OnClickListener;

final class SignUpAvatarClickListener implements OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpAvatarClickListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		// Dialog id 3 offers the camera, the gallery and, after a Facebook login, the Facebook
		// picture.
		activity.showDialog(3);
	}

}
