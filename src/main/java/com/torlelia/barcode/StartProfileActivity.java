/*
 * Entry screen for choosing a profile: login with Facebook, Google+, the app's own login, sign-up,
 * or going straight to capture. The static helpers take the activity as a parameter and read and
 * set its package-level fields: the pending and fetching flags, the stored Google ConnectionResult
 * and the progress dialog. The Facebook session and the Google+ client are set up in onCreate,
 * attached in onStart and detached in onStop. Results from the login, sign-up and resolution
 * screens arrive in onActivityResult, where the success codes mark the profile session logged in
 * and move on to capture.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusClientBuilder;
import com.torlelia.barcode.profile.ProfileSession;

import java.util.Arrays;

public class StartProfileActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {

    private RelativeLayout facebookLayout;
    private RelativeLayout torleliaLayout;
    private RelativeLayout googleLayout;
    private Button laterButton;
    private Button createButton;
    /**
     * Shown while the Facebook profile is fetched. onConnectionFailed resolves a Google error at
     * once only while this dialog is showing.
     */
    ProgressDialog progressDialog;
    ConnectivityManager connectivityManager;
    PlusClient plusClient;
    /**
     * Last failed Google connection result, kept for a later resolution. It is cleared by
     * clearConnectionResult and after a successful resolution for request 9000.
     */
    ConnectionResult connectionResult;
    /**
     * Set when a Facebook login is started. fetchFacebookProfile does nothing until it is true, so
     * an already open session alone never triggers a fetch.
     */
    boolean facebookLoginPending=false;
    /**
     * Set when a fetch starts, so repeated session callbacks do not start a second fetch or a
     * second dialog.
     */
    boolean facebookFetching = false;
    /**
     * Set by markGoogleLoginPending. onConnected starts the Google login task only when it is
     * true, so the plain connect in onStart logs nobody in.
     */
    boolean googleLoginPending = false;

    /**
     * Starts fetching the Facebook profile once the session is open and a Facebook login was requested.
     */
    static void fetchFacebookProfile(StartProfileActivity activity) {
        Session session = Session.getActiveSession();
        // All three conditions must hold: an open session, a requested login, and no fetch already
        // running. The access token of that session is passed to the task.
        if (session.isOpened() && activity.facebookLoginPending && !activity.facebookFetching) {
            activity.facebookFetching = true;
            activity.progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.progress_dialog_fetch_facebook));
            new StartProfileFacebookLoginTask(activity).execute(session.getAccessToken());
        }
    }

    /**
     * Called from onStop. The three calls run only when plusClient.isConnected() returns true.
     */
    final void disconnectGoogleClient(){
        if(plusClient.isConnected()){
            // Clearing the default account before reconnecting leaves the client with no default
            // account, so a later Google login goes through account selection again.
            plusClient.clearDefaultAccount();
            plusClient.disconnect();
            plusClient.connect();
        }
    }

    static void showNoNetworkDialog(StartProfileActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.warning_ico);
        builder.setTitle(R.string.torlelia_reader);
        builder.setMessage(activity.getString(R.string.no_network_message)).setCancelable(false)
                .setPositiveButton("OK", new StartProfileDismissListener(activity));
        builder.create().show();
    }

    static void markGoogleLoginPending(StartProfileActivity activity) {
        activity.googleLoginPending = true;
    }

    static void startConnectionResolution(StartProfileActivity activity) throws IntentSender.SendIntentException {
        // Launches the resolution stored by the last onConnectionFailed. connectionResult must be
        // non-null here; clearConnectionResult and the 9000 branch reset it.
        activity.connectionResult.startResolutionForResult(activity);
    }

    static void clearConnectionResult(StartProfileActivity activity) {
        activity.connectionResult = null;
    }

    /**
     * Opens the active Facebook session for reading, or replaces it with a new one when it is already opened or closed.
     */
    static void loginWithFacebook(StartProfileActivity activity) {
        activity.facebookLoginPending = true;
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed, such as a freshly created one, is opened
        // for read directly. Any other session is closed with its token cleared and replaced by a
        // new active session, which is then opened with a login UI allowed.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(activity).setCallback(activity.sessionCallback).setPermissions(Arrays.asList("email","user_birthday")));
        } else {
            if(session!=null){
                Session.getActiveSession().closeAndClearTokenInformation();
            }
            Session newSession = new Session.Builder(activity).build();
            Session.setActiveSession(newSession);
            newSession.openForRead(new Session.OpenRequest(activity).setCallback(activity.sessionCallback).setPermissions(Arrays.asList("email","user_birthday")));
            Session.openActiveSession(activity, true, activity.sessionCallback);
        }
    }


    @Override
    public final void onConnected() {
        // The client connects on every onStart, so this check keeps a plain connect from starting
        // a Google login.
        if(googleLoginPending){
            new StartProfileGoogleLoginTask(this).execute();
        }
    }


    /**
     * Stores the result of a failed connection attempt and resolves it right away while the progress dialog is showing.
     * @param connectionResult The result of the connection attempt.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // With no dialog showing, the result is only stored, and a later startConnectionResolution
        // uses it.
        if(progressDialog!=null){
            if (progressDialog.isShowing()) {
                if (connectionResult.hasResolution()) {
                    try {
                        connectionResult.startResolutionForResult(this);
                    } catch (IntentSender.SendIntentException e) {
                        // Unable to resolve, try to connect again
                        plusClient.connect();
                    }
                }
            }
        }
        this.connectionResult = connectionResult;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 7226 skips the Facebook session and goes straight to capture. Any other code
        // is first passed to the Facebook session so it can finish an open it started, and is then
        // checked case by case. For example, resultCode 111 opens sign-up again with request 111,
        // so a screen returning that code leads back to sign-up.
        if (resultCode == 7226){
            Intent captureIntent = new Intent(this, CaptureActivity.class);
            startActivity(captureIntent);
            finish();
        } else {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            if(resultCode == 186447){
                ProfileSession.getInstance().setLoggedIn(true);
                Intent captureIntent = new Intent(this, CaptureActivity.class);
                startActivity(captureIntent);
                finish();
            }
            // 186447 and 64465 behave alike: mark logged in, open capture, finish.
            if(resultCode == 64465){
                ProfileSession.getInstance().setLoggedIn(true);
                Intent captureIntent = new Intent(this, CaptureActivity.class);
                startActivity(captureIntent);
                finish();
            }
            if(resultCode == 111){
                Intent signUpIntent = new Intent(this, SignUpActivity.class);
                startActivityForResult(signUpIntent,111);
            }
            // Request 9000 with RESULT_OK follows a successful resolution. The stored result is
            // dropped so the next onConnectionFailed records fresh state, and the client
            // reconnects.
            if (requestCode == 9000 && resultCode == RESULT_OK) {
                // If the error resolution was successful we should continue
                // processing errors.
                connectionResult = null;

                plusClient.connect();
            }
        }
    }


    /**
     * Adds the request code to the intent extras before starting the activity.
     */
    @Override
    public void startActivityForResult(Intent intent,int requestId){
        // The extra lets the started screen read which request it is answering.
        intent.putExtra("requestCode",requestId);
        super.startActivityForResult(intent,requestId);
    }

    /**
     * This is a field initializer, so the callback exists before onCreate uses it to restore or
     * open the session. The same instance is added in onStart and removed in onStop.
     */
    Session.StatusCallback sessionCallback = new StartProfileFacebookSessionCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_profile);

        facebookLayout = (RelativeLayout)findViewById(R.id.start_profile_facebook);
        torleliaLayout = (RelativeLayout)findViewById(R.id.start_profile_torlelia);
        googleLayout = (RelativeLayout)findViewById(R.id.start_profile_google);
        laterButton = (Button)findViewById(R.id.start_profile_btnLater);
        createButton = (Button)findViewById(R.id.start_profile_btnCreate);

        torleliaLayout.setOnClickListener(new StartProfileLoginClickListener(this));

        // Built with this activity as context and as both connection listeners, so onConnected and
        // onConnectionFailed here receive its events.
        plusClient = new PlusClientBuilder(this,this,this)
                .setVisibleActivities("http://schemas.google.com/AddActivity")
                .build();
        googleLayout.setOnClickListener(new StartProfileGoogleClickListener(this));

        facebookLayout.setOnClickListener(new StartProfileFacebookClickListener(this));

        laterButton.setOnClickListener(new StartProfileCaptureClickListener(this));

        createButton.setOnClickListener(new StartProfileSignUpClickListener(this));

        Session session = Session.getActiveSession();
        // Only a missing active session is rebuilt: it is restored from saved state when there is
        // any, and created new otherwise. A session in CREATED_TOKEN_LOADED has a cached token and
        // is opened at once with email and birthday read permissions.
        if (session == null) {
            if (savedInstanceState != null) {
               session = Session.restoreSession(this, null, sessionCallback, savedInstanceState);
            }
            if (session == null) {
                  session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback).setPermissions(Arrays.asList("email","user_birthday")));
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Paired with restoreSession in onCreate, so the Facebook session survives the activity
        // being recreated.
        Session.saveSession(session, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Session.getActiveSession().addCallback(sessionCallback);
        plusClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(sessionCallback);
        // Google is disconnected on every stop, matching the connect in onStart.
        disconnectGoogleClient();
    }
}
