/*
 * Swaps the gender button for the gender spinner. It opens the spinner's choice list, hides the
 * button, shows the spinner and redraws both views.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.View.OnClickListener;

final class SignUpToggleClickListener implements OnClickListener {
	
	final SignUpActivity activity;
	
	SignUpToggleClickListener(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.genderSpinner.performClick();
		activity.genderButton.setVisibility(View.GONE);
		activity.genderSpinner.setVisibility(View.VISIBLE);
		activity.genderButton.invalidate();
		activity.genderSpinner.invalidate();
	}

}
