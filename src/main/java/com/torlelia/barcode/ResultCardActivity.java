/*
 * Shows the card for one result. onCreate takes the card from a view intent link, from the id
 * stored under ID_CODE_FOR_DISPLAY, or from AppState.selectedResult, and then wires the coupon
 * views, the business-card views or the standard three-sided card with its map. handleIntent then
 * records the action, sends statistics for the view, history and barcode actions, and fills the
 * views through populateCard. CouponLoadTask and BizCardLoadTask also get the card and views to
 * load coupon and business-card data. The LocationClient is connected in onCreate and onStart,
 * disconnected in onStop, and handed to each StatisticsTask.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torlelia.barcode.bizcard.BizCardLoadTask;
import com.torlelia.barcode.coupon.CouponLoadTask;
import com.torlelia.barcode.customviews.BizCardSideA;
import com.torlelia.barcode.customviews.CouponCardSideA;
import com.torlelia.barcode.customviews.CouponCardSideB;
import com.torlelia.barcode.customviews.Rotate3dAnimation;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.customviews.ResultCardSideA;
import com.torlelia.barcode.customviews.ResultCardSideB;
import com.torlelia.barcode.customviews.ResultCardSideC;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;
import com.torlelia.barcode.stats.StatisticsTask;

import java.util.Date;

/**
 * Displays the card of a scanned code.
 */
public class ResultCardActivity extends FragmentActivity 
								implements ConnectionCallbacks, OnConnectionFailedListener {
	
	/**
	 * Passed to every StatisticsTask started here; connected in onCreate and again in onStart,
	 * disconnected in onStop.
	 */
	public LocationClient locationClient;
	
	/**
	 * The result on screen; its runtime type, CouponResult, BizCardResult or another ParsedResult,
	 * decides which views onCreate wires and how populateCard binds them.
	 */
	ParsedResult card;
	DbManager database;
	
	/**
	 * Card face containers; sideC is looked up only for non-coupon cards.
	 */
	LinearLayout sideA;
	LinearLayout sideB;
	LinearLayout sideC;
	
	private ResultCardSideA sideAContent;
	ResultCardSideB sideBContent;
	ResultCardSideC sideCContent;
	
	// coupon variables
	CouponCardSideA couponSideA;
	CouponCardSideB couponSideB;
	
	// biz variables
	BizCardSideA bizSideA;
	
	/**
	 * Rotated as a whole by startFlipAnimation; onCreate keeps a persistent animation drawing
	 * cache on it.
	 */
	ViewGroup container;
	
	/**
	 * Set from the intent in handleIntent and passed to the bind calls, BizCardLoadTask and
	 * sendStatistics; handleIntent compares it case-sensitively, while onBackPressed and
	 * sendStatistics match "history" ignoring case.
	 */
	String action;
	
	private TorleliaHeaderComponent header;
	
	
	boolean cardLoaded = false;
	/**
	 * Set once populateCard makes the tap hint visible.
	 */
	boolean tapFingerShown = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A 7226 result is passed on to the caller and this screen finishes as well.
		if (resultCode == 7226) {
			setResult(7226);
			finish();		
		}
	}

	@Override
	public void onBackPressed() {
		if ("history".equalsIgnoreCase(action)) {
			// Both flags are static fields of ProfileSession, read here without an instance.
			if ((ProfileSession.couponUpdated) || ProfileSession.cardUpdated) {
				// 8445533 is returned only when leaving a history card after a coupon or card update.
				setResult(8445533);				
			}
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locationClient = new LocationClient(this, this, this);

		// Both history views are marked for reload, because opening a card can add a history
		// entry, as the view-intent branch below does by saving one.
		ProfileSession.reloadHistory = true;
		ProfileSession.reloadHistoryMap = true;
		
		setContentView(R.layout.activity_result_card);
		
		database = DbManager.getInstance(this);
		header = (TorleliaHeaderComponent) findViewById(R.id.result_card_header);
		container = (ViewGroup) findViewById(R.id.result_card_container);
		container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		
		// The card source is chosen in order: a view intent first, then the id stored under
		// ID_CODE_FOR_DISPLAY when AppState has no selected result, then AppState.selectedResult.
		if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			
			// The link path from its last slash on, for example "/abc" from "/x/abc", is appended
			// to a fixed base URL to build the coupon's address.
			final int position = getIntent().getData().getPath().lastIndexOf('/');
			card = new CouponResult(this,
					new Date(),
					"http://c.torlelia.me" + getIntent()
						.getData().getPath().substring(position), 
					"");
			// saves history right away
			database.saveResult(card);
	        
		} else if (AppState.selectedResult == null) {
			
			try {
				
				// read from globalVar table the id
				GlobalVar var = DbManager.getInstance(this).getGlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY);
				
				System.out.println("GLOBAL VAR value:         " + var.getValue());
			
				// A missing variable or a value that is not a number throws, and the catch below
				// prints it and finishes the activity.
				long id = Long.parseLong(var.getValue());

				// and retrieve the card 
				card = database.getItem(id);				
				
			} catch (Exception e1) {
				e1.printStackTrace();
				// shut down activity
				finish();
			}
			
		} else {
			// card shared through the app state
			card = AppState.selectedResult;
		}
		
		// sets up the views depending on the card type
		sideA = (LinearLayout) findViewById(R.id.result_card_side_A);
		sideB = (LinearLayout) findViewById(R.id.result_card_side_B);
		
		// Coupons use their own two face views and hide all three standard contents; their share
		// mask offers mail, Facebook and Twitter but not SMS.
		if (card instanceof CouponResult) {
			
			couponSideA = (CouponCardSideA) findViewById(R.id.result_card_coupon_side_A_content);
			couponSideB = (CouponCardSideB) findViewById(R.id.result_card_coupon_side_B_content);
			couponSideA.setVisibility(View.VISIBLE);
			couponSideA.requestFocus();
			couponSideB.setVisibility(View.VISIBLE);
			couponSideB.requestFocus();
			
			findViewById(R.id.result_card_side_A_content).setVisibility(View.GONE);
			findViewById(R.id.result_card_side_B_content).setVisibility(View.GONE);
			findViewById(R.id.result_card_side_C_content).setVisibility(View.GONE);
						
			// card setup
			couponSideA.turnButton.setOnClickListener(new ResultCardCouponSideATurnListener(this));
			couponSideA.updateContainer.setOnClickListener(new ResultCardCouponUpdateListener(this));
			
			findViewById(R.id.result_card_sliding_email_container).setVisibility(View.VISIBLE);
			findViewById(R.id.result_card_sliding_face_container).setVisibility(View.VISIBLE);
			findViewById(R.id.result_card_sliding_twitter_container).setVisibility(View.VISIBLE);
			findViewById(R.id.result_card_sliding_sms_container).setVisibility(View.GONE);
			
			couponSideA.shareButton.setOnClickListener(new ResultCardCouponShowMaskListener(this));
			
			findViewById(R.id.result_card_sliding_email_button).setOnClickListener(new ResultCardMailShareListener(this));			
			findViewById(R.id.result_card_sliding_face_button).setOnClickListener(new ResultCardFacebookShareListener(this));
			findViewById(R.id.result_card_sliding_twitter_button).setOnClickListener(new ResultCardTwitterShareListener(this));			
			findViewById(R.id.result_card_sliding_handle_big).setOnClickListener(new ResultCardCouponHideMaskListener(this));
			
			
			couponSideB.turnButton.setOnClickListener(new ResultCardCouponSideBTurnListener(this));
			
			// The task receives the intent action directly because the action field is set only
			// later, in handleIntent.
			new CouponLoadTask((CouponResult)card, couponSideA, couponSideB, database, this, getIntent().getAction()).execute();
						
			
		} else {
			
			sideC = (LinearLayout) findViewById(R.id.result_card_side_C);
			
			// standard card setup
			sideAContent = (ResultCardSideA) findViewById(R.id.result_card_side_A_content);
			
			// Business cards replace the standard side A with their own view and share by mail or
			// SMS only.
			if (card instanceof BizCardResult) {
				
				sideAContent.setVisibility(View.GONE);				
				bizSideA = (BizCardSideA) findViewById(R.id.result_card_biz_side_A_content);
				bizSideA.setVisibility(View.VISIBLE);				
				bizSideA.turnButton.setOnClickListener(new ResultCardBizCardTurnListener(this));
				bizSideA.updateButton.setOnClickListener(new ResultCardBizCardUpdateListener(this));
				
				findViewById(R.id.result_card_sliding_email_container).setVisibility(View.VISIBLE);
				findViewById(R.id.result_card_sliding_face_container).setVisibility(View.GONE);
				findViewById(R.id.result_card_sliding_twitter_container).setVisibility(View.GONE);
				findViewById(R.id.result_card_sliding_sms_container).setVisibility(View.VISIBLE);
				
				bizSideA.shareButton.setOnClickListener(new ResultCardBizCardShowMaskListener(this));
				findViewById(R.id.result_card_sliding_email_button).setOnClickListener(new ResultCardEmailListener(this));
				findViewById(R.id.result_card_sliding_sms_button).setOnClickListener(new ResultCardSmsListener(this));
				findViewById(R.id.result_card_sliding_handle_big).setOnClickListener(new ResultCardBizCardHideMaskListener(this));
				
			} else {
				
				// A plain card's turn button gets the tap-hint listener.
				sideAContent.turnButton.setOnClickListener(new ResultCardTapHintListener(this));
			}
			
			sideBContent = (ResultCardSideB) findViewById(R.id.result_card_side_B_content);
			sideCContent = (ResultCardSideC) findViewById(R.id.result_card_side_C_content);
			
			// places or updates maps
			SupportMapFragment myMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.c_map_fragment);
			
			// On first creation the map fragment is retained across configuration changes; on
			// recreation the retained fragment's map is bound again. If the map is still unset it
			// is fetched once more here, and onResume tries again.
			if (savedInstanceState == null) {
				myMap.setRetainInstance(true);
				
			} else {
				sideCContent.setMap(myMap.getMap());
				sideCContent.configureUiSettings();
			}
			
			// modifies how UiSettings are displayed
			if (sideCContent.getMap() == null) { 
				sideCContent.setMap(myMap.getMap());
				sideCContent.configureUiSettings();
			}
			
			sideBContent.doneButton.setOnClickListener(new ResultCardSideBDoneListener(this));	
		}		
		header.scanButton.setOnClickListener(new BizCardBackListener(this));
		locationClient.connect(); 
		// handleIntent runs after all views are found because populateCard binds them, and it sets
		// action, which BizCardLoadTask below receives.
		handleIntent(getIntent());
		
		// BIZ_CARDS
		if (card instanceof BizCardResult) {
						
			header.showTitle(getString(R.string.biz_card_contact_title));
			new BizCardLoadTask((BizCardResult)card, bizSideA, sideBContent, database, this, action).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// restores the map if it is not available yet
		if (!(card instanceof CouponResult) && (sideCContent.getMap() == null)) {
			SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.c_map_fragment);
			sideCContent.setMap(mf.getMap());
			if (sideCContent.getMap() != null) {
				sideCContent.configureUiSettings();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		locationClient.connect();
	}

	@Override
	protected void onStop() {
		// Paired with locationClient.connect() in onStart.
		locationClient.disconnect();
		super.onStop();
	}
	
	/**
	 * Non-coupon cards get their category title, sides B and C bound and the map moved to the
	 * card's position or reset; business cards then bind bizSideA and the rest bind sideAContent,
	 * possibly with the tap hint. Coupons bind side A, then side B on its own when redeemed or
	 * linked to side A when not, always with "BARCODE" as the action.
	 */
	private void populateCard() {
		if (!(card instanceof CouponResult)) {
			
			header.showTitle(card.getCategoryLabel());
			sideBContent.bind(this, card, database, action);
			sideCContent.bind(this, card);
			
			// A latitude or longitude that does not parse resets the camera instead of ending the
			// population.
			if (card.isValidLocation()) {
				try {
					double latitude = Double.parseDouble(card.getLatitude());
					double longitude = Double.parseDouble(card.getLongitude());
					LatLng position = new LatLng(latitude, longitude);
					sideCContent.showLocation(position);
					
				} catch (Exception e) {
					sideCContent.resetCamera();
					e.printStackTrace();					
				}
			} else {
				sideCContent.resetCamera();
			}
			
			if (!(card instanceof BizCardResult)) {
				
				sideAContent.bind(this, card, database, action);
			
				GlobalVar var = database.getGlobalVar(GlobalVarKey.NUMBER_OF_CARD_DISPLAYES);
				
				// No hint appears when the display counter variable does not exist.
				if (var != null) {
					
					// The value stays -1 when the stored text is not a number, which is below 20
					// and so still shows the hint.
					int value = -1;
					
					try {
						
						value = Integer.parseInt(var.getValue());
						
					} catch (Exception e) {
					}
					
					// shows the tap hint for the first card displays
					if (value < 20) {
						
						// The hint is scaled to a square three fifths of ProfileSession's width
						// using integer math, e.g. 3 * 1080 / 5 = 648 pixels.
						int width = 3 * ProfileSession.getInstance().getWidth() / 5;
					
						final Bitmap secondImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tap_finger), 
								width, 
								width, 
								true);
						
						findViewById(R.id.result_card_tap_finger).setVisibility(View.VISIBLE);
						((ImageView)findViewById(R.id.result_card_tap_finger)).setImageBitmap(secondImage);
						
						tapFingerShown = true;
					}				
				}	// var != null			
								
			} else {
				
				// Business cards hide both coupon faces and the standard side A, so only bizSideA
				// shows.
				findViewById(R.id.result_card_coupon_side_A_content).setVisibility(View.GONE);
				findViewById(R.id.result_card_coupon_side_B_content).setVisibility(View.GONE);
				sideAContent.setVisibility(View.GONE);
				bizSideA.bind(this, (BizCardResult)card, database, action);
				bizSideA.setVisibility(View.VISIBLE);
				
				bizSideA.invalidate();
			}
			
		} else {	// coupon card
			
			header.titleText.setText(getString(R.string.coupon_title));

			couponSideA.bind(this, (CouponResult)card, database, action);

			// A redeemed coupon's side B is bound on its own; otherwise it is bound together with
			// side A.
			if (((CouponResult)card).isRedeemed()) {
				couponSideB.bind(this, (CouponResult)card, database, "BARCODE");
				
			} else {
				couponSideB.bindWithSideA(this, (CouponResult)card, database, "BARCODE", couponSideA);
			}
		}
	}

	// sends the statistics, using the history type when the card is shown from the history
	void sendStatistics(String type, String historyType) {
		// From history the caller's historyType is sent instead of type; neither call passes a
		// location callback.
		if ("history".equalsIgnoreCase(action)) {
			new StatisticsTask(null, card, this, historyType, locationClient).execute();
		} else {
			new StatisticsTask(null, card, this, type, locationClient).execute();
		}
	}

	// turns the card container away by 90 degrees
	void startFlipAnimation() {
		// The pivot is the container's center, e.g. (240, 400) for 480x800; the turn goes from 0
		// to 90 degrees in 250 ms, and setFillAfter keeps the container at 90 degrees until
		// ResultCardFlipListener takes over.
		float centerX = container.getWidth() / 2.0F;
		float centerY = container.getHeight() / 2.0F;
		Rotate3dAnimation rotation = new Rotate3dAnimation(0.0F, 90.0F, centerX, centerY, true);
		rotation.setDuration(250L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new ResultCardFlipListener(this));
		container.startAnimation(rotation);
	}
	
	/**
	 * The client requires these callbacks, but nothing happens here; each StatisticsTask gets the
	 * client itself.
	 */
	@Override
	public final void onConnected() {
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
	}
	
	// dispatches on the intent's action
	private void handleIntent(Intent intent) {
		
		// The action is stored before dispatch so populateCard and later calls see it. View and
		// barcode send statistics with a location callback and clear both AppState flags, history
		// sets flagLoaded and sends type "1" after populating, and NFC only populates; other
		// actions go on to the tag check.
		action = intent.getAction();
		
		try {
			
			if (Intent.ACTION_VIEW.equals(action)) {
				
				new StatisticsTask(new ResultCardLocationCallback(this), card, this, "19", locationClient).execute();
				AppState.flagLoaded = false;
				AppState.flagPending = false;
				populateCard();	
				return;
				
			} else if ("NFC".equals(action)) {
				
				populateCard();
				return;
				
			} else if ("HISTORY".equals(action)) {
				
				AppState.flagLoaded = true;
				AppState.flagPending = false;
				
				populateCard();
				
				new StatisticsTask(null, card, this, "1", locationClient).execute();
				return;
				
			} else if ("BARCODE".equals(action)) {
				
				new StatisticsTask(new ResultCardLocationCallback(this), card, this, "0", locationClient).execute();
				AppState.flagLoaded = false;
				AppState.flagPending = false;
				populateCard();	
				return;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			// Class.forName throws ClassNotFoundException where the NFC classes are absent, and
			// that exception is ignored below; a tag intent without NDEF messages gets one record
			// of unknown type with empty fields.
			if (Class.forName("android.nfc.NfcAdapter") != null) {
			
				if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
					
					Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	
					if (rawMsgs != null) {
						NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
						for (int i = 0; i < rawMsgs.length; i++) {
							msgs[i] = (NdefMessage) rawMsgs[i];
						}
					} else {
						// Unknown tag type
						byte[] empty = new byte[0];
						NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
						NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
						NdefMessage[] msgs = new NdefMessage[1];
						msgs[0] = msg;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			}
		catch (UnsupportedOperationException e2) {			
		}		
	}
}
