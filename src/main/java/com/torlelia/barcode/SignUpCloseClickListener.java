/*
 * Closes the sign-up screen on click. setResult runs before finish so the caller receives result
 * code 7226.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.View.OnClickListener;

final class SignUpCloseClickListener implements OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpCloseClickListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.setResult(7226);
		activity.finish();
	}

}
