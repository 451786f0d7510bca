/*
 * Connects the Facebook SDK's Session.StatusCallback to StartProfileActivity: each callback the
 * SDK delivers triggers fetchFacebookProfile, so that method is reached for opened, closed and
 * failed sessions alike.
 */
package com.torlelia.barcode;

import com.facebook.Session;
import com.facebook.SessionState;

final class StartProfileFacebookSessionCallback implements Session.StatusCallback {

	final StartProfileActivity activity;
	
	StartProfileFacebookSessionCallback(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void call(final Session session, final SessionState state, final Exception exception) {
		// Every session state change, including errors, goes to the same activity method; state
		// and exception are ignored.
		StartProfileActivity.fetchFacebookProfile(activity);
	}
	
}
