/*
 * Shows a scanned or shared result as a card with a front side (business cards only), a details
 * side and a map side, and records a statistics event for how it was opened. onCreate finds the
 * card from a view link, from AppState.selectedResult or from a stored id, then wires views and
 * listeners. Only after that does it call handleIntent, which picks flags and a statistics type
 * from the intent action and calls refreshCard to bind each side. The LocationClient is connected
 * in onCreate and onStart, disconnected in onStop, and handed to every statistics task. The static
 * helpers let listener classes send statistics and start the flip animation.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torlelia.barcode.bizcard.BizCardLoadTask;
import com.torlelia.barcode.customviews.BizCardSideA;
import com.torlelia.barcode.customviews.Rotate3dAnimation;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.customviews.ResultCardSideB;
import com.torlelia.barcode.customviews.ResultCardSideC;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;
import com.torlelia.barcode.stats.StatisticsTask;

import java.util.Date;

/**
 * Activity for displaying business card information
 */
public class BizCardActivity extends FragmentActivity implements ConnectionCallbacks, OnConnectionFailedListener {

    /**
     * The result being shown. It is set once in onCreate before handleIntent runs, and refreshCard
     * and sendStatistics read it.
     */
    ParsedResult card;
    ViewGroup container;
    BizCardSideA sideA;
    ResultCardSideB sideB;
    ResultCardSideC sideC;
    LinearLayout sideALayout;
    LinearLayout sideBLayout;
    LinearLayout sideCLayout;

    /**
     * Copied from the start intent in handleIntent. It is passed to the side bindings and compared
     * case-insensitively with "history" in onBackPressed and sendStatistics.
     */
    String action;
    DbManager database;

    private TorleliaHeaderComponent header;
    public LocationClient locationClient;


    /**
     * Handles starting parameters from Intent
     * No matter how this activity is started, a data to be displayed should be provided
     *
     * @param data intent from which action and data will be derived
     */
    private void handleIntent(Intent data) {
        action = data.getAction();

        try {
            // Each recognized action sends a statistics event with its own content-type string and
            // returns, so the NFC block below runs only for other actions. The "HISTORY" test here
            // is case-sensitive, unlike the checks elsewhere.
            if (Intent.ACTION_VIEW.equals(action)) {
                // statistics for opened shared card
                new StatisticsTask(new LocationUpdateCallback(this), card, this, "19",
                        locationClient).execute();
                // A view link and a fresh scan both clear the two AppState flags, while HISTORY
                // sets flagLoaded.
                AppState.flagLoaded = false;
                AppState.flagPending = false;
                refreshCard();
                return;
            } else if ("NFC".equals(action)) {
                refreshCard();
                return;
            } else if ("HISTORY".equals(action)) {
                AppState.flagLoaded = true;
                AppState.flagPending = false;
                // From history, the card is bound before statistics are sent, and the task gets no
                // location callback.
                refreshCard();
                //statistics for selected from history
                new StatisticsTask(null, card, this, "1",
                        locationClient).execute();
                return;
            } else if ("BARCODE".equals(action)) {
                new StatisticsTask(new LocationUpdateCallback(this), card, this, "0",
                        locationClient).execute();
                AppState.flagLoaded = false;
                AppState.flagPending = false;
                refreshCard();
                return;
            }
        } catch (NullPointerException e) {
            // A NullPointerException from any branch is printed, and control then falls through to
            // the NFC block.
            e.printStackTrace();
        }

        try {
            // retrieve the NFC tag
            Class.forName("android.nfc.NfcAdapter");

            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                NdefMessage[] msgs;

                Parcelable[] rawMsgs = data.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                // With no NDEF extras, a single message is built holding one TNF_UNKNOWN record
                // with empty type, id and payload.
                if (rawMsgs != null) {
                    msgs = new NdefMessage[rawMsgs.length];
                    for (int i = 0; i < rawMsgs.length; i++) {
                        msgs[i] = (NdefMessage) rawMsgs[i];
                    }

                } else {
                    // Unknown tag type
                    byte[] empty = new byte[0];
                    NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                    NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                    msgs = new NdefMessage[]{msg};
                }
            }

        } catch (ClassNotFoundException e) {
            // No nfc available
        } catch (UnsupportedOperationException e) {
        }
    }

    /**
     * Assuming the card is already populated, sets data for each sides
     */
    private void refreshCard(){
    	// Coupons skip all binding. For other cards the sides are bound in the order B, C, then A.
    	if (!(card instanceof CouponResult)) {            
    		header.showTitle(card.getCategoryLabel());
            

            sideB.bind(this, card, database, action);
            
            sideC.bind(this, card);
            if (card.isValidLocation()) {
            	try{

            		// Coordinates are stored as strings. A value that fails to parse, such as
            		// "abc" or null, throws, and the catch resets the camera just as for an
            		// invalid location.
            		double lat = Double.parseDouble(card.getLatitude());
            		double lon = Double.parseDouble(card.getLongitude());
            		LatLng latLng = new LatLng(lat, lon);
                
            		sideC.showLocation(latLng);
            	} catch(Exception e){
            		sideC.resetCamera();
            		e.printStackTrace();
            	}
            }
            else
            {
            	sideC.resetCamera();
            }

            // Every non-coupon card must be a BizCardResult here. sideA is only
            // assigned in onCreate for that type.
            sideA.bind(this, (BizCardResult) card, database, action);
            sideA.setVisibility(View.VISIBLE);
            sideA.invalidate();
             
        }    	
    }

    /**
     * Sends statistics for the card, with a separate content type when opened from history
     */
    static void sendStatistics(BizCardActivity activity, String contentType, String historyContentType) {
        // Comparison ignores case, so an action of "HISTORY" selects historyContentType.
        if ("history".equalsIgnoreCase(activity.action)) {
            new StatisticsTask(null, activity.card, activity, historyContentType,
                    activity.locationClient).execute();
        } else {
            new StatisticsTask(null, activity.card, activity, contentType,
                    activity.locationClient).execute();
        }
    }

    /**
     * Starts rotating the card container around its center
     */
    static void startFlipAnimation(BizCardActivity activity) {
        // The pivot is the container's center. A 480x800 container, for example, rotates about
        // (240, 400).
        float centerX = activity.container.getWidth() / 2.0F;
        float centerY = activity.container.getHeight() / 2.0F;
        // Turns from 0 to 90 degrees over 250 ms, speeding up, and setFillAfter holds the end pose
        // once the animation stops.
        Rotate3dAnimation rotation = new Rotate3dAnimation(0.0F, 90.0F, centerX, centerY, true);
        rotation.setDuration(250L);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new BizCardFlipListener(activity));
        activity.container.startAnimation(rotation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 7226 is passed up unchanged and this activity closes, so a chain of
        // activities started for a result closes together.
        if (resultCode == 7226) {
            setResult(7226);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Going back to history reports 8445533 when ProfileSession marks a coupon or card as
        // updated.
        if ("history".equalsIgnoreCase(action)) {
            if (ProfileSession.couponUpdated || ProfileSession.cardUpdated) {
                setResult(8445533);
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is both connection callback and failure listener, and both handlers are
        // empty.
        locationClient = new LocationClient(this, this, this);
        // Every creation flags the history list and history map for reload.
        ProfileSession.reloadHistory = true;
        ProfileSession.reloadHistoryMap = true;

        setContentView(R.layout.activity_biz_card);

        database = DbManager.getInstance(this);

        header = (TorleliaHeaderComponent) findViewById(R.id.biz_card_header);
        container = (ViewGroup) findViewById(R.id.biz_card_container);
        
        container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

        if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // The id keeps its leading slash. A path "/c/abc" gives lastIndexOf 2 and id "/abc",
            // which is appended to the fixed host prefix, and the new card is saved at once.
            String url = getIntent().getData().getPath();
            int end = url.lastIndexOf('/');
            String id =url.substring(end);
            card = new BizCardResult(this, new Date(), "http://ct.torlelia.me" + id, "");
            database.saveResult(card);
        } else {
            if (AppState.selectedResult == null) {
                try {
                    // With no selected result, the card comes from the id stored under
                    // ID_CODE_FOR_DISPLAY. Any failure here calls finish, but the rest of onCreate
                    // still runs.
                    long idCode = Long.parseLong(database.getGlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY).getValue());
                    card = database.getItem(idCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                card = AppState.selectedResult;
            }
        }

        sideALayout = (LinearLayout) findViewById(R.id.biz_card_side_A);
        sideBLayout = (LinearLayout) findViewById(R.id.biz_card_side_B);
        sideCLayout = (LinearLayout) findViewById(R.id.biz_card_side_C);

        // Side A views and their listeners are wired only for business cards. For other cards
        // sideA stays null.
        if (card instanceof BizCardResult) {

        	sideA = (BizCardSideA)findViewById(R.id.biz_card_biz_side_A_content);
            sideA.setVisibility(View.VISIBLE);
            sideA.turnButton.setOnClickListener(new BizCardTurnListener(this));
            
            sideA.updateButton.setOnClickListener(new BizCardReloadListener(this));

            View v = findViewById(R.id.biz_card_sliding_email_container);
            v.setVisibility(View.VISIBLE);
            v = findViewById(R.id.biz_card_sliding_sms_container);
            v.setVisibility(View.VISIBLE);

            sideA.shareButton.setOnClickListener(new BizCardShowMaskListener(this));

            // Action on Email icon on vCard data sliding panel in side A
            v = findViewById(R.id.biz_card_sliding_email_button);
            v.setOnClickListener(new BizCardEmailListener(this));

            // Action on SMS icon on vCard data sliding panel in side A
            v = findViewById(R.id.biz_card_sliding_sms_button);
            v.setOnClickListener(new BizCardSmsListener(this));

            findViewById(R.id.biz_card_sliding_handle_big).setOnClickListener(
                    new BizCardHideMaskListener(this));
        }

        sideB = (ResultCardSideB)findViewById(R.id.biz_card_side_B_content);

        sideC = (ResultCardSideC)findViewById(R.id.biz_card_side_C_content);
        SupportMapFragment mapFragment = (SupportMapFragment)(getSupportFragmentManager()
			            .findFragmentById(R.id.c_map_fragment));
        
        // On a first start the map fragment is retained across configuration changes. After
        // recreation the map is taken from the retained fragment.
        if(savedInstanceState == null) {
            //device's first invocation of this Activity
        	mapFragment.setRetainInstance(true);
       } else {
            //device resuming this Activity after having been destroyed
            sideC.setMap(mapFragment.getMap());
            sideC.configureUiSettings();
       }
       
       // getMap can still return null here, so the fetch is repeated, and onResume tries again.
       if(sideC.getMap()==null) {
    	   sideC.setMap(mapFragment.getMap());
    	   sideC.configureUiSettings();
       }
       
        sideB.doneButton.setOnClickListener(new BizCardDoneListener(this));

        header.scanButton.setOnClickListener(new BizCardBackListener(this));
        
        // Connection starts before handleIntent so the statistics tasks get a client that is
        // already connecting. onStart calls connect as well.
        locationClient.connect();

        // This must run after all views are bound, because refreshCard uses the header, sideB,
        // sideC and sideA.
        handleIntent(getIntent());
        
        // For business cards the contact title replaces the category label set by refreshCard, and
        // BizCardLoadTask then loads data into sides A and B.
        if (card instanceof BizCardResult) {
            header.showTitle(getString(R.string.biz_card_contact_title));
            new BizCardLoadTask((BizCardResult) card, sideA,
                    sideB, database, this, action).execute();

        }
        
        
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Retries the map lookup that onCreate may have left null, and configures UI settings only
		// once a map exists.
		if(sideC.getMap()==null) {
		   SupportMapFragment mapFragment = (SupportMapFragment)(getSupportFragmentManager()
		       .findFragmentById(R.id.c_map_fragment));
		   sideC.setMap(mapFragment.getMap());
		   if (sideC.getMap() != null)
			    sideC.configureUiSettings();
		}
		
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop.
        locationClient.connect();
    }

    /**
     * Connection events are ignored, and statistics tasks receive the client directly.
     */
    @Override
    public final void onConnected() {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    protected void onStop() {
        // Disconnects before the superclass stop, matching the connect calls in onCreate and
        // onStart.
        locationClient.disconnect();
        super.onStop();
    }

}
