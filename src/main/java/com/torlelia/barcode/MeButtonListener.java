/*
 * The logged-in check runs on every click, so logging in or out elsewhere changes where the next
 * click leads.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.profile.ProfileSession;

/**
 * Me button of the capture toolbar. With a logged-in profile in the session it opens the
 * profile screen, which returns to this screen when closed. Otherwise it opens the start
 * screen of the profile, which opens a new capture screen itself, so this one finishes.
 */
final class MeButtonListener implements View.OnClickListener {
	final CaptureActivity activity;

	MeButtonListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (ProfileSession.getInstance().isLoggedIn()) {
			Intent intent = new Intent(activity, ProfileActivity.class);
			// Request code 0 lets the capture activity receive the profile screen's result.
			activity.startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(activity, StartProfileActivity.class);
			activity.startActivity(intent);
			// Finishing after startActivity removes the capture screen from the back stack.
			activity.finish();
		}
	}
}
