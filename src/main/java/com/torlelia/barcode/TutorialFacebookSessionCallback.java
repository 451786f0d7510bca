/*
 * Bridges Facebook session status changes to the tutorial screen: the activity given at
 * construction is kept, and every status callback hands it to
 * TutorialActivity.fetchFacebookProfile.
 */
package com.torlelia.barcode;

import com.facebook.Session;
import com.facebook.SessionState;

final class TutorialFacebookSessionCallback implements Session.StatusCallback {
    final TutorialActivity activity;

    TutorialFacebookSessionCallback(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void call(Session session, SessionState sessionstate, Exception exception) {
        // Ignores session, state and exception and forwards every status change to the activity.
        TutorialActivity.fetchFacebookProfile(activity);
    }
}
