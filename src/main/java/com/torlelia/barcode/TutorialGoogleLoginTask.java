/*
 * Runs the tutorial screen's Google sign-in off the UI thread and then routes the user. login maps
 * the activity's plus client to a profile and tries a provider login with its provider id. On
 * success it downloads the profile picture and caches it under the session profile's id.
 * onPostExecute runs on the UI thread and reads the account and loginRequest fields set in the
 * background. Success opens CaptureActivity and finishes the tutorial, failure sends the Google
 * profile to sign-up, and both paths then disconnect the Google client and close the progress
 * dialog.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.GooglePlusProfileMapper;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.LoginProcessor;
import com.torlelia.barcode.profile.LoginType;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SocialProvider;

import java.io.File;

/**
 * Background Google login from the activity's plus client, followed by the profile picture
 * download.
 */
final class TutorialGoogleLoginTask extends AsyncTask<Void, Void, Void> {
    final TutorialActivity activity;
    /**
     * Set by login on the background thread and read by onPostExecute on the UI thread; it stays
     * null when the plus client yields no profile.
     */
    ProfileData account;
    /**
     * Created only after a non-null account, so it is null whenever account is null.
     */
    LoginProcessor loginRequest;

    TutorialGoogleLoginTask(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    private Void login() {
        // A null account skips provider login entirely, and onPostExecute then navigates nowhere.
        account = GooglePlusProfileMapper.toProfile(activity.plusClient);
        if (account != null) {
            loginRequest = new LoginProcessor(activity.getApplicationContext(), LoginType.PROVIDER_LOGIN, SocialProvider.GOOGLE, account.getProviderId());
            loginRequest.execute();
            if (loginRequest.isSuccess()) {
                // The picture is requested by the id held in ProfileSession, not by account, and
                // only after the provider login succeeded.
                LoginProcessor pictureRequest = new LoginProcessor(LoginType.GET_PICTURE, ProfileSession.getInstance().getProfile().getId());
                pictureRequest.execute();
                if (pictureRequest.getBitmap() != null) {
                    Bitmap bitmap = pictureRequest.getBitmap();
                    // getExternalFilesDir(null) is the app's root external files directory; the
                    // picture is cached there, keyed by the profile id, only when the download
                    // produced a bitmap.
                    File file = activity.getExternalFilesDir(null);
                    ImageFileCache.saveImage(file, ProfileSession.getInstance().getProfile().getId(), bitmap);
                }
            }
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return login();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (account != null) {
            // loginRequest exists only when account is non-null, so this check must stay inside the
            // account test.
            if (loginRequest.isSuccess()) {
                // The session is marked logged in before the capture screen starts, and finish
                // removes the tutorial so Back does not return to it.
                ProfileSession.getInstance().setLoggedIn(true);
                Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // Provider login failed: the Google profile goes to sign-up with request code 109.
                ProfileSession.getInstance().setProfile(account);
                ProfileSession.getInstance().markGoogleProfile();
                Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
                activity.startActivityForResult(intent, 109);
            }
        }
        // The Google client is disconnected in every outcome; the dialog is dismissed only if
        // present and showing.
        activity.disconnectGoogleClient();
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
