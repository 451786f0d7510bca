/*
 * Shows either the logged-in profile (name and a round avatar from the image cache) or the three
 * connect options; onResume decides which, first from ProfileSession and then from the login user
 * stored by DbManager. Each listener built in onCreate is handed this activity, and the
 * package-level methods further down work on its shared state: the flags facebookLoginRequested,
 * fetchingProfile and googleFetchPending, progressDialog and resolutionResult. The Facebook
 * session callback and the PlusClient are attached in onStart and detached in onStop. Results of
 * started activities come back through onActivityResult, where some result codes mark the user
 * logged in and redraw the profile.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusClientBuilder;
import com.torlelia.barcode.customviews.BitmapUtils;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;

import java.util.Arrays;

/**
 * Profile screen that shows the stored login user, or the Torlelia, Facebook and Google connect
 * options when there is none. It keeps the Facebook session in step with the activity lifecycle.
 */
public class ProfileActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {
	
	/**
	 * Username and avatar container; each place that changes its visibility also sets
	 * notLoggedInContent to the opposite, so exactly one of the two is visible.
	 */
	RelativeLayout loggedInContent;
	LinearLayout notLoggedInContent;
	TextView usernameView;
    Button logoutButton;
    Button editButton;
    RelativeLayout connectFacebookView;
    RelativeLayout connectTorleliaView;    
    RelativeLayout connectGoogleView;

	TorleliaHeaderComponent header;
	
	ProgressDialog progressDialog;
	
	ConnectivityManager connectivityManager;
	
	/**
	 * Set only by loginWithFacebook; fetchFacebookProfile needs it, so a session that is already
	 * open when the screen starts does not begin a profile fetch by itself.
	 */
	boolean facebookLoginRequested = false;	
	/**
	 * Keeps a second FacebookLoginTask from starting while one runs; reset through
	 * clearFetchingProfile and in logout.
	 */
	boolean fetchingProfile = false;
	/**
	 * Set by requestGoogleFetch; onConnected starts GoogleLoginTask only when this is true, so the
	 * plain connect made in onStart never logs in on its own.
	 */
	boolean googleFetchPending = false;
	
	// Google Plus
    PlusClient plusClient;
    /**
     * Last failed connection result, kept so that startConnectionResolution can start its
     * resolution later; cleared by clearConnectionResult or when request 9000 returns RESULT_OK.
     */
    ConnectionResult resolutionResult;
    
    
    // FaceBook part
    Session.StatusCallback statusCallback = new FacebookSessionCallback(this);
    
//
// Google Plus part   
//
    
    @Override
    public final void onConnected() {
        // Runs after every successful connect, including the one from onStart and the reconnect in
        // disconnectPlusClient, so only the pending flag decides whether a login fetch runs.
        if (googleFetchPending) {
            new GoogleLoginTask(this).execute();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {

    	// The resolution starts at once only while progressDialog is showing; in every case the
    	// result is stored below for a later startConnectionResolution.
    	if ((progressDialog != null) && progressDialog.isShowing() && result.hasResolution()) {
            try {
                result.startResolutionForResult(this);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, connecting again retries and can
                // deliver a fresh result to this method.
                plusClient.connect();
            }
    	}
        resolutionResult = result;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A 7226 result is passed on to the caller and this screen closes too, skipping the
		// session and profile handling below.
		if (resultCode == 7226) {
			setResult(7226);
			finish();
			return;
		}
		
		// The Facebook session needs every result so it can finish a login started with
		// openForRead.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		// Results 186447 and 64465 both mark the user logged in and redraw the profile.
		if (resultCode == 186447) {
			ProfileSession.getInstance().setLoggedIn(true);
			updateProfileView();												
		}
	
		// Request 3348 with RESULT_OK only shows a toast; every other combination goes on to the
		// checks below.
		if ((requestCode == 3348) && (resultCode == RESULT_OK)) {
			Toast.makeText(getApplicationContext(), getString(R.string.more_profile_succesfuly_changed), Toast.LENGTH_LONG).show();
		} else {
		
			if (resultCode == 64465) {
				ProfileSession.getInstance().setLoggedIn(true);
				updateProfileView();									
			}
	
			if (resultCode == 111) {
				// The sign-up screen is started with request code 111, so its own result returns
				// to this method.
				startActivityForResult(new Intent(this, SignUpActivity.class), 111);
			}
			
            // The stored result is dropped before plusClient.connect() is called.
            if (requestCode == 9000 && resultCode == RESULT_OK) {
            	resolutionResult = null;
                plusClient.connect();
            }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		loggedInContent = (RelativeLayout) findViewById(R.id.me_loged_in_content);
		notLoggedInContent = (LinearLayout) findViewById(R.id.me_not_loged_in_content);
		editButton = (Button) findViewById(R.id.me_edit_button);
		usernameView = (TextView) findViewById(R.id.meUsername);
		header = (TorleliaHeaderComponent) findViewById(R.id.me_header);
		header.titleText.setText(getString(R.string.profile_title));
		
  		header.scanButton.setOnClickListener(new ProfileFinishListener(this));		
		
		logoutButton = (Button) findViewById(R.id.meLogout);
		connectFacebookView = (RelativeLayout) findViewById(R.id.meConnectFacebook);
		connectTorleliaView = (RelativeLayout) findViewById(R.id.meConnectTorlelia);		
		connectGoogleView = (RelativeLayout) findViewById(R.id.meConnectGoogle);
		
		editButton.setOnClickListener(new FetchProfileClickListener(this));

		connectTorleliaView.setOnClickListener(new LoginClickListener(this));
	
		// The client is only built here; connecting and disconnecting follow onStart and onStop.
		plusClient = new PlusClientBuilder(this, this, this)
			.setVisibleActivities("http://schemas.google.com/AddActivity")
			.build();
	    
		connectGoogleView.setOnClickListener(new GoogleConnectClickListener(this));
		
		connectFacebookView.setOnClickListener(new RefreshClickListener(this));

		logoutButton.setOnClickListener(new ProfileActionClickListener(this));
 
	    // An active session is reused; otherwise one is restored from the saved state or created,
	    // made active, and opened right away when a cached token was loaded, with the same email
	    // and birthday permissions that loginWithFacebook asks for.
	    Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session =  Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if ((session == null)) {
	            session = new Session(this);	
            }
          
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this)
                				.setCallback(statusCallback)
                                .setPermissions(Arrays.asList("email", "user_birthday")));
            }
        }        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
		// A logged-in user means ProfileSession already holds the profile. Otherwise the stored
		// login user is loaded and marked logged in, and with no user the connect options are shown.
		if (ProfileSession.getInstance().isLoggedIn()) {
			updateProfileView();
			
		} else {
			
			ProfileData loginUser = DbManager.getInstance(this).getLoginUser();
			if (loginUser != null) {
				ProfileSession.getInstance().setProfile(loginUser);
				ProfileSession.getInstance().setLoggedIn(true);
				updateProfileView();
			} else {
				loggedInContent.setVisibility(View.GONE);
				notLoggedInContent.setVisibility(View.VISIBLE);
				notLoggedInContent.requestFocus();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		
        super.onSaveInstanceState(savedState);
        // Saving the session here is what lets onCreate restore it with Session.restoreSession
        // after the activity is recreated.
        Session.saveSession(Session.getActiveSession(), savedState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Adding the callback here and removing it in onStop means session changes reach
		// statusCallback only between start and stop.
		Session.getActiveSession().addCallback(statusCallback);
		plusClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
		plusClient.disconnect();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// lets the started activity know its request code
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
		
	}

	/**
	 * Reads the profile from ProfileSession, so a profile must have been set first. A cached
	 * picture keyed by the profile id is cropped to a square and rounded with a radius of half the
	 * square's width, 100 for a 200-pixel square; the default contact drawable is used when no
	 * cached image exists or loading returns null.
	 */
	final void updateProfileView() {
		
		ProfileData profile = ProfileSession.getInstance().getProfile();

			usernameView.setText(profile.getUsername());			
			if (ImageFileCache.imageExists(getExternalFilesDir(null), profile.getId())) {
				Bitmap picture = ImageFileCache.loadImage(getExternalFilesDir(null), profile.getId());
				if (picture != null) {
					Bitmap square = BitmapUtils.cropToSquare(picture);
					Bitmap bitmapForDisplay = BitmapUtils.roundCorners(square, square.getWidth()/2);
					((ImageView) findViewById(R.id.me_avatare)).setImageBitmap(bitmapForDisplay);															
				}
				else ((ImageView) findViewById(R.id.me_avatare)).setImageResource(R.drawable.avatar_contact);			
					
			}
			else
				((ImageView) findViewById(R.id.me_avatare)).setImageResource(R.drawable.avatar_contact);
		
		notLoggedInContent.setVisibility(View.GONE);
		loggedInContent.setVisibility(View.VISIBLE);
		loggedInContent.requestFocus();
	}
	
	/**
	 * Clears the account of the Google+ client and reconnects it.
	 */
	final void disconnectPlusClient() {
	    // Nothing happens on a client that is not connected; otherwise the default account is
	    // cleared and the client connects again, which also calls onConnected.
	    if (plusClient.isConnected()) {
	    	plusClient.clearDefaultAccount();
	    	plusClient.disconnect();
	    	plusClient.connect();
	    }
	}

	// starts loading the Facebook profile once the session is open and a login was requested
	void fetchFacebookProfile() {
		Session session = Session.getActiveSession();
		if (session.isOpened() && facebookLoginRequested && !fetchingProfile) {
			fetchingProfile = true;
			// The dialog is stored in progressDialog, which onConnectionFailed checks before
			// starting a resolution.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_fetch_facebook));
			new FacebookLoginTask(this).execute(session.getAccessToken());
		}
	}

	void clearFetchingProfile() {
		fetchingProfile = false;
	}

	void showNoNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.warning_ico);
		builder.setTitle(R.string.torlelia_reader);
		builder.setMessage(getString(R.string.no_network_message)).setCancelable(false)
				.setPositiveButton("OK", new DismissDialogListener(this));
		builder.create().show();
	}

	void requestGoogleFetch() {
		googleFetchPending = true;
	}

	void startConnectionResolution() throws IntentSender.SendIntentException {
		resolutionResult.startResolutionForResult(this);
	}

	void clearConnectionResult() {
		resolutionResult = null;
	}

	void loginWithFacebook() {
		facebookLoginRequested = true;
		Session session = Session.getActiveSession();
		// A session that is neither open nor closed is opened in place; otherwise its token is
		// cleared and a new session is built, made active and opened with the same permissions.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback)
					.setPermissions(Arrays.asList("email", "user_birthday")));
		} else {
			if (session != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			Session newSession = new Session.Builder(this).build();
			Session.setActiveSession(newSession);
			newSession.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback)
					.setPermissions(Arrays.asList("email", "user_birthday")));
		}
	}

	void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.torlelia_logo_dialog);
		builder.setTitle(R.string.torlelia_reader);
		builder.setMessage(getString(R.string.logout_question)).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new ProfileDialogConfirmListener(this))
				.setNegativeButton(getString(R.string.no), new CancelProfileDialogListener(this));
		builder.create().show();
	}

	// removes the stored user, the cached avatar and both social sessions
	void logout() {
		// Resetting the flag first lets the next Facebook login start a new profile fetch.
		fetchingProfile = false;
		DbManager.getInstance(getApplicationContext()).clearLoginUser();
		// The avatar is deleted before the profile is replaced because its cache key is the
		// current profile's id.
		ImageFileCache.deleteImage(getExternalFilesDir(null), ProfileSession.getInstance().getProfile().getId());
		ProfileSession.getInstance().setProfile(new ProfileData());
		ProfileSession.getInstance().setLoggedIn(false);
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		disconnectPlusClient();
		// Calling onResume directly reruns its login check; with the stored user cleared and the
		// session flag false, it shows the connect options.
		onResume();
	}
}
