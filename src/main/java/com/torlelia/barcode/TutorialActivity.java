/*
 * Tutorial pager with a blurred background image and a circle page indicator, combined with the
 * same login choices as the profile start screen: Facebook, Google+, the app's own login, sign-up,
 * or skipping to capture. connectGoogle, connectFacebook and openLogin each check for an active
 * network first and show a warning dialog when there is none. The Google and Facebook flows share
 * state through the pending and fetching flags, the stored ConnectionResult and the progress
 * dialog. onStart and onStop attach and detach the session callback and the Google client, and
 * onActivityResult routes result codes from the login and sign-up screens to capture.
 */
package com.torlelia.barcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusClientBuilder;
import com.torlelia.barcode.customviews.TutorialPagerAdapter;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.util.ImageBlur;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.Arrays;

public class TutorialActivity extends FragmentActivity implements ConnectionCallbacks, OnConnectionFailedListener {

    ProgressDialog progressDialog;
    ConnectivityManager connectivityManager;
    PlusClient plusClient;
    /**
     * Last failed Google connection, kept so connectGoogle can start its resolution later. It is
     * cleared when launching that resolution fails and after a successful resolution.
     */
    private ConnectionResult connectionResult;
    TutorialPagerAdapter adapter;

    PageIndicator pageIndicator;
    int previousPage = 0;
    int unusedCounter2 = 0;
    /**
     * Set by connectFacebook. fetchFacebookProfile does nothing until it is true.
     */
    boolean facebookLoginPending=false;
    /**
     * Guards against a second fetch and a second dialog when the session callback fires again.
     */
    boolean facebookFetching = false;
    /**
     * Set by connectGoogle. onConnected runs the Google login task only when it is true, so the
     * automatic connect in onStart logs nobody in.
     */
    private boolean googleLoginPending=false;
    ViewPager pager;

    /**
     * Starts fetching the Facebook profile once the session is open and a Facebook login was requested.
     */
    static void fetchFacebookProfile(TutorialActivity activity) {
        Session session = Session.getActiveSession();
        // Needs an open session, a requested login and no fetch in progress. The session's access
        // token is passed to the task.
        if (session.isOpened() && activity.facebookLoginPending && !activity.facebookFetching) {
            activity.facebookFetching = true;
            activity.progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.progress_dialog_fetch_facebook));
            new TutorialFacebookLoginTask(activity).execute(session.getAccessToken());
        }
    }

    @Override
    public final void onConnected() {
        if(googleLoginPending){
            new TutorialGoogleLoginTask(this).execute();
        }
    }

    /**
     * Stores the result of a failed connection attempt and resolves it right away while the progress dialog is showing.
     * @param connectionResult The result of the connection attempt.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // With no dialog showing, the result is only kept. connectGoogle shows that dialog when it
        // has no stored result, so the next failure is resolved here.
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

    public final void connectGoogle(){
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. A null active network means
        // there is no usable connection, and nothing is started.
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
        if (connectivityManager.getActiveNetworkInfo()==null){
            showNoNetworkDialog();
        }else{
            googleLoginPending = true;
            // A client that is already connected gets no further action here.
            if(!plusClient.isConnected()){
                // No stored result: only the progress dialog is shown here. The resolution then
                // happens in onConnectionFailed while that dialog is showing.
                if(connectionResult==null){
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.progress_dialog_fetch_google));
                    progressDialog.show();
                }else {
                    try {
                        // With a stored result, the resolution starts right away. If it cannot be
                        // launched, the result is dropped and the client reconnects, which yields
                        // a fresh onConnectionFailed.
                        connectionResult.startResolutionForResult(this);
                    } catch (IntentSender.SendIntentException e) {
                        // Unable to resolve, try to connect again
                        connectionResult = null;
                        plusClient.connect();
                    }
                }
            }
        }
    }


    final void disconnectGoogleClient(){
        // Clearing the default account before reconnecting leaves the client with no default
        // account, so a later Google login picks an account again.
        if(plusClient.isConnected()){
            plusClient.clearDefaultAccount();
            plusClient.disconnect();
            plusClient.connect();
        }
    }

    public final void connectFacebook(){
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
        if (connectivityManager.getActiveNetworkInfo()==null){
            showNoNetworkDialog();
        }else{
            facebookLoginPending = true;
            Session session = Session.getActiveSession();
            // A session neither opened nor closed, such as one just created, is opened for read
            // directly. Any other session is closed with its token cleared and replaced by a new
            // active session, which is opened with a login UI allowed.
            if (!session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(TutorialActivity.this).setCallback(sessionCallback).setPermissions(Arrays.asList("email","user_birthday")));
            } else {
                if(session!=null){
                    session.closeAndClearTokenInformation();
                }
                session = new Session.Builder(TutorialActivity.this).build();
                Session.setActiveSession(session);
                session.openForRead(new Session.OpenRequest(TutorialActivity.this).setCallback(sessionCallback).setPermissions(Arrays.asList("email","user_birthday")));
                Session.openActiveSession(TutorialActivity.this, true, sessionCallback);
            }
        }
    }

    public final void openLogin(){
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
        if (connectivityManager.getActiveNetworkInfo()==null){
            showNoNetworkDialog();
        }else{
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            // Request 112 identifies the login screen; its result comes back through
            // onActivityResult.
            startActivityForResult(intent, 112);
        }
    }


    public final void openCapture(){
        Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
        startActivity(intent);
        // Finishing removes the tutorial from the back stack, so leaving capture does not return
        // here.
        finish();
    }
    public final void openSignUp(){
        Intent intent = new Intent(getApplicationContext(),SignUpActivity.class);
        startActivityForResult(intent, 111);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 7226 goes straight to capture without touching the Facebook session. Other
        // codes first go to the Facebook session so a pending open can complete. After that,
        // 186447 and 64465 mark the profile session logged in and open capture, 111 opens sign-up
        // again, and request 9000 with RESULT_OK reconnects Google after a successful resolution.
        if (resultCode == 7226){
            Intent captureIntent = new Intent(this, CaptureActivity.class);
            startActivity(captureIntent);
            finish();
        }else{
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            if(resultCode == 186447){
                ProfileSession.getInstance().setLoggedIn(true);
                Intent captureIntent = new Intent(this, CaptureActivity.class);
                startActivity(captureIntent);
                finish();
            }
            if(resultCode == 64465){
                ProfileSession.getInstance().setLoggedIn(true);
                Intent captureIntent = new Intent(this, CaptureActivity.class);
                startActivity(captureIntent);
                finish();
            }
            if(resultCode == 111){
                Intent signUpIntent = new Intent(this, SignUpActivity.class);
                startActivityForResult(signUpIntent, 111);
            }
            if (requestCode == 9000 && resultCode == RESULT_OK) {
                // If the error resolution was successful we should continue
                // processing errors.
                connectionResult = null;
                plusClient.connect();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);


        /* ------
        load background from resource - drawable
        ------ */

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Screens below 240 dpi decode the background with the larger sample size, 10 instead of
        // 5, so a smaller bitmap is loaded and blurred. A sample size of N shrinks each side by
        // roughly a factor of N.
        if(getResources().getDisplayMetrics().densityDpi<240){
            opts.inSampleSize = 10;
        }else{
            opts.inSampleSize = 5;
        }
        Bitmap src = BitmapFactory.decodeResource(this.getResources(), R.drawable.tutorial_background, opts);

        /* ------
        blur the background by ImageBlur Class
        ------ */
        Bitmap dest = ImageBlur.blurBitmap(this, src);


        /* ------
        set background effect
        ------ */
        ((ImageView) findViewById(R.id.tutorial_background_blured)).setColorFilter(Color.rgb(203, 203, 203), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.tutorial_background_blured)).setImageBitmap(dest);


        /* ------
        Create the Tutorial Pages
        ------ */
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(adapter);

        /* ------
        Create the Indicator
        ------ */

        pageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_indicator);
        pageIndicator.setViewPager(pager);
        // The blurred background is hidden once the pager and indicator are wired.
        findViewById(R.id.tutorial_background_blured).setVisibility(View.INVISIBLE);

        /* ------
        Listen for page changes
        ------ */

        pageIndicator.setOnPageChangeListener(new TutorialPageChangeListener(this));


        // Any exception from refreshing the indicator is ignored, and setup continues.
        try{
            pageIndicator.notifyDataSetChanged();
        }catch(Exception e){

        }

        // The skip button is handled by TutorialStartListener, which receives this activity.
        findViewById(R.id.tutorial_skip).setOnClickListener(new TutorialStartListener(this));




        // Built with this activity as context and as both connection listeners, so onConnected and
        // onConnectionFailed here receive its events.
        plusClient = new PlusClientBuilder(this,this,this)
                .setVisibleActivities("http://schemas.google.com/AddActivity")
                .build();


        Session session = Session.getActiveSession();
        // Only a missing active session is rebuilt: it is restored from saved state when available
        // and created otherwise. A session with a cached token (CREATED_TOKEN_LOADED) is opened at
        // once with email and birthday permissions.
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
        // Connects on each start; onConnected checks googleLoginPending before logging in.
        plusClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(sessionCallback);
        // The Google client is disconnected on every stop, matching the connect in onStart.
        disconnectGoogleClient();
    }

    /**
     * Adds the request code to the intent extras before starting the activity. A plain start of
     * the capture screen takes over the splash screen's request, so the splash screen, which ends
     * the app on a result, hears from capture and not from this screen as it finishes.
     */
    @Override
    public void startActivityForResult(Intent intent,int requestId){
        intent.putExtra("requestCode",requestId);
        // FLAG_ACTIVITY_FORWARD_RESULT cannot be combined with a request for this activity's own
        // result, so the flag is added only for negative request codes. It is also added only when
        // the intent explicitly names CaptureActivity; implicit intents have a null component and
        // are left alone.
        if (requestId < 0 && intent.getComponent() != null && CaptureActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        super.startActivityForResult(intent,requestId);
    }

    private void showNoNetworkDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_ico);
        builder.setTitle(R.string.torlelia_reader);
        builder.setMessage(getString(R.string.no_network_message)).setCancelable(false)
                .setPositiveButton("OK", new TutorialDismissListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Created as a field initializer, so it exists before onCreate passes it to restoreSession and
     * openForRead.
     */
    private Session.StatusCallback sessionCallback = new TutorialFacebookSessionCallback(this);

}
