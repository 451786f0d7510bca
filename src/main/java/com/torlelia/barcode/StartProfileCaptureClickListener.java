/*
 * Opens the capture screen and finishes the start-profile activity, so pressing back from capture
 * does not return to it.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class StartProfileCaptureClickListener implements OnClickListener {
	
	final StartProfileActivity activity;
	
	StartProfileCaptureClickListener(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
