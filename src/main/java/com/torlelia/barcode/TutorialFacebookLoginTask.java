/*
 * Performs the same Facebook login sequence as the start profile screen, but for TutorialActivity:
 * the background work sits in a private login method that doInBackground calls. The outcome
 * travels in profileRequest and loginRequest to onPostExecute, which dismisses the activity's
 * progress dialog and opens either the capture screen or sign-up. Like any AsyncTask, each
 * instance can be executed only once.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.FacebookProcessor;
import com.torlelia.barcode.profile.FacebookRequestType;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SocialProvider;

import java.io.File;

/**
 * Background Facebook login: loads the profile with the token, logs in to the provider, then
 * caches the profile picture.
 */
final class TutorialFacebookLoginTask extends AsyncTask<String, Void, Void> {
    final TutorialActivity activity;
    /**
     * Assigned at the start of login, so it is non-null by the time onPostExecute runs.
     */
    FacebookProcessor profileRequest;
    LoginProcessor loginRequest;

    TutorialFacebookLoginTask(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    /**
     * params[0] must hold the Facebook token; calling with no parameters throws
     * ArrayIndexOutOfBoundsException.
     */
    private Void login(String... params) {
        profileRequest = new FacebookProcessor(FacebookRequestType.PROFILE_DATA, params[0]);
        // The token goes into the session before the profile request is sent.
        ProfileSession.getInstance().setUserToken(params[0]);
        profileRequest.execute();
        if (profileRequest.isSuccess()) {
            // The provider id sent is the Facebook id from the profile just fetched, not an id
            // taken from the session.
            loginRequest = new LoginProcessor(activity.getApplicationContext(), LoginType.PROVIDER_LOGIN, SocialProvider.FACEBOOK, profileRequest.getProfile().getFacebookId());
            loginRequest.execute();
            if (loginRequest.isSuccess()) {
                // The picture is looked up by the account id in the session profile, so that
                // profile must be set by the time provider login reports success.
                LoginProcessor pictureRequest = new LoginProcessor(LoginType.GET_PICTURE, ProfileSession.getInstance().getProfile().getId());
                pictureRequest.execute();
                // The picture is saved only when a bitmap came back; otherwise login still counts
                // as successful.
                if (pictureRequest.getBitmap() != null) {
                    Bitmap bitmap = pictureRequest.getBitmap();
                    File file = activity.getExternalFilesDir(null);
                    ImageFileCache.saveImage(file, ProfileSession.getInstance().getProfile().getId(), bitmap);
                }
            }
        }
        return null;
    }

    @Override
    protected final Void doInBackground(String... params) {
        return login(params);
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismissed first on every outcome, including a failed profile request, so the dialog
        // never stays up; progressDialog must be non-null.
        activity.progressDialog.dismiss();
        // loginRequest is only read after the profile request succeeded, because it stays null
        // otherwise.
        if (profileRequest.isSuccess()) {
            if (loginRequest.isSuccess()) {
                // Provider login succeeded: mark the user logged in and go straight to capture.
                ProfileSession.getInstance().setLoggedIn(true);
                Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
                activity.startActivity(intent);
                // finish removes the tutorial from the back stack once capture has been started.
                activity.finish();
            } else {
                // Provider login failed: keep the fetched profile and open sign-up with request
                // code 110.
                ProfileSession.getInstance().setProfile(profileRequest.getProfile());
                ProfileSession.getInstance().setFacebookProfile(true);
                Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
                // Because the tutorial stays open here, sign-up's result comes back to its
                // onActivityResult under request code 110.
                activity.startActivityForResult(intent, 110);
            }
        }
    }
}
