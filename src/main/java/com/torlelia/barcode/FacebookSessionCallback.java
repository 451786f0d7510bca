package com.torlelia.barcode;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Calls the profile's Facebook fetch on every session status change, whatever the state or
 * exception passed in.
 */
final class FacebookSessionCallback implements Session.StatusCallback {

	final ProfileActivity profile;

	FacebookSessionCallback(ProfileActivity profile) {
		this.profile = profile;
	}

	@Override
	public final void call(final Session session, final SessionState state, final Exception e) {
		this.profile.fetchFacebookProfile();
	}

}
