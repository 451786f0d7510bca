/*
 * Runs a camera barcode scanner that also accepts NFC tags, and turns each decoded result into
 * stored data and an on-screen result card. Each onResume builds a new camera manager and reads
 * the launching intent to choose decode formats. The camera opens once the preview surface exists,
 * from onResume or from surfaceCreated, and that creates the CaptureHandler; onPause quits the
 * handler and drops the camera manager again. Camera decodes and NFC tags both reach
 * handleDecodeResult, which saves the result and then either returns it to a calling app, resolves
 * a URL, or fills the coupon, business-card or generic cards. Static flags carry the back-press
 * and rating-dialog state across instances.
 */
package com.torlelia.barcode;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.torlelia.barcode.actions.ClipboardAction;
import com.torlelia.barcode.bizcard.BizCardLoadTask;
import com.torlelia.barcode.customviews.BizCardSideA;
import com.torlelia.barcode.customviews.CouponCardSideA;
import com.torlelia.barcode.customviews.CouponCardSideB;
import com.torlelia.barcode.customviews.Rotate3dAnimation;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.customviews.ResultCardSideA;
import com.torlelia.barcode.customviews.ResultCardSideB;
import com.torlelia.barcode.customviews.ResultCardSideC;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.stats.StatisticsTask;
import com.torlelia.barcode.util.UrlResolver;

import java.io.IOException;
import java.util.Collection;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public final class CaptureActivity extends FragmentActivity implements
		SurfaceHolder.Callback, ConnectionCallbacks, OnConnectionFailedListener {

	/**
	 * Reset to null on every resume and set only when the launching intent names formats; it is
	 * handed to CaptureHandler when the camera opens.
	 */
	private Collection decodeFormats;
	private String characterSet;
	/**
	 * Started in onResume, stopped in onPause, reset on each decode and shut down in onDestroy.
	 */
	private IdleTimeoutMonitor inactivityTimer;
	private BeepManager beepManager;
	/**
	 * Connected in onStart and disconnected in onStop; handleDecodeResult reads a location only
	 * while it is connected.
	 */
	public LocationClient locationClient;
	AppPreferences settings;

	private CaptureHandler captureHandler;

	/**
	 * A new instance is made in every onResume and set to null in onPause, so it is null between a
	 * pause and the next resume.
	 */
	com.torlelia.barcode.camera.CameraManager cameraManager;
	/**
	 * Static, so the rating dialog appears at most once per process even when the activity is
	 * created again.
	 */
	private static boolean rateDialogShown = false;
	/**
	 * Static; true while the scanner is showing, so the first back press only warns. It turns
	 * false once a result is handled and true again on resume or restart.
	 */
	private static boolean closeOnBackArmed = true;

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private ViewfinderView viewfinderView;
	private TorleliaHeaderComponent header;
	private TextView promptText;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera now or wait for the surface callback.
	 */
	private boolean surfaceReady;
	private boolean copyToClipboard;

	private static final String[] zxingUrlPrefixes = { "http://zxing.appspot.com/scan", "zxing://scan/" };
	/**
	 * Reset to NONE on every resume; it decides how the back key behaves and whether a decode is
	 * returned to the caller.
	 */
	private LinkType sourceType;

	private String scanUrl;
	/**
	 * Non-null while a decode is on screen; the back key checks it and clears it.
	 */
	private com.google.zxing.Result lastRawResult;

	com.torlelia.barcode.dao.DbManager resultStore;
	ParsedResult currentResult;
	private ImageView progressImage;
	private AnimationDrawable progressAnimation;
	private LinearLayout resultLayout;

	ViewGroup resultContainer;
	LinearLayout cardSideALayout;
	LinearLayout cardSideBLayout;
	LinearLayout cardSideCLayout;

	private ResultCardSideA cardSideA;
	ResultCardSideB cardSideB;
	ResultCardSideC cardSideC;

	CouponCardSideA couponSideA;
	CouponCardSideB couponSideB;

	BizCardSideA bizCardSideA;

	private NfcAdapter nfcAdapter;
	private IntentFilter[] nfcIntentFilters;

	private PendingIntent nfcPendingIntent;
	/**
	 * Read again on every resume, so a changed setting takes effect; onPause uses the same value
	 * to turn dispatch off.
	 */
	private boolean nfcEnabled = false;

	boolean tapHintShown = false;
	boolean flashOn = false;

	/**
	 * Static time in milliseconds of the back press that last showed the close toast.
	 */
	private static long lastBackPressTime;
	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	com.torlelia.barcode.camera.CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.recycleBitmap();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reopens the history screen with the same request code whenever this result code comes
		// back for that request, so the loop repeats for as long as the screen returns that code.
		if (resultCode == 73782 && requestCode == 44786) {
			Intent history = new Intent(Intent.ACTION_VIEW);
			history.setClassName(this, HistoryContainerActivity.class.getName());
			history.putExtra("history_favorites", "history");
			overridePendingTransition(0, 0);
			startActivityForResult(history, 44786);
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms are needed to leave the scanner. For example, a toast shown
		// at t=10000 sets the time, and a press at t=11500 fails 12000 <= 11500 and goes to super.
		// Once a result has been shown the flag is false and one press is enough.
		if (closeOnBackArmed && lastBackPressTime + 2000 <= System.currentTimeMillis()) {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.capture_close_toast, Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// load shared preferences
		settings = new AppPreferences(this);
		// This first value is replaced by the one read in onResume before dispatch is turned on.
		nfcEnabled = settings.isNfcDecodeEnabled();
		locationClient = new LocationClient(this, this, this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP makes a tag found while this activity is in front arrive in onNewIntent of
		// the running instance rather than in a new one.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndefDetected.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		// Both filters go to enableForegroundDispatch in onResume.
		nfcIntentFilters = new IntentFilter[] { tagDetected, ndefDetected };

		// Keeps the display awake while the preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflate layout and view
		setContentView(R.layout.capture_result);
		header = (TorleliaHeaderComponent) findViewById(R.id.capture_res_header);
		header.showDefaultHeader();
		promptText = (TextView) findViewById(R.id.capture_res_slider_content);
		resultLayout = (LinearLayout) findViewById(R.id.capture_result);
		resultContainer = (ViewGroup) findViewById(R.id.capture_result_container);
		// Keeps the drawing cache for animations, which the flip animation on this container uses.
		resultContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		// Card Containers
		cardSideALayout = (LinearLayout) findViewById(R.id.capture_result_card_side_A);
		cardSideBLayout = (LinearLayout) findViewById(R.id.capture_result_card_side_B);
		cardSideCLayout = (LinearLayout) findViewById(R.id.capture_result_card_side_C);

		// Content of cards
		cardSideA = (ResultCardSideA) findViewById(R.id.capture_result_card_side_A_content);
		cardSideB = (ResultCardSideB) findViewById(R.id.capture_result_card_side_B_content);
		cardSideC = (ResultCardSideC) findViewById(R.id.capture_result_card_side_C_content);
		couponSideA = (CouponCardSideA) findViewById(R.id.capture_coupon_card_side_A_content);
		couponSideB = (CouponCardSideB) findViewById(R.id.capture_coupon_card_side_B_content);
		bizCardSideA = (BizCardSideA) findViewById(R.id.capture_biz_card_side_A_content);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.c_map_fragment);

		// On first creation the map fragment is retained across configuration changes. On
		// re-creation the retained fragment's map is handed to card C.
		if (icicle == null) {
			mapFragment.setRetainInstance(true);
		} else {
			cardSideC.setMap(mapFragment.getMap());
			cardSideC.configureUiSettings();
		}

		// getMap can still return null here; initMap tries again in onResume and before a result
		// is shown.
		if (cardSideC.getMap() == null) {
			cardSideC.setMap(mapFragment.getMap());
			cardSideC.configureUiSettings();
		}

		// click listeners
		cardSideA.turnButton.setOnClickListener(new TapFingerHideListener(this));
		couponSideA.turnButton.setOnClickListener(new CouponSideATurnListener(this));
		bizCardSideA.turnButton.setOnClickListener(new TapFingerDismissListener(this));
		cardSideB.doneButton.setOnClickListener(new ResultCardDoneListener(this));
		couponSideB.turnButton.setOnClickListener(new CouponSideBTurnListener(this));

		// The camera opens only after surfaceCreated sets this, or in onResume if the surface
		// already exists.
		surfaceReady = false;

		resultStore = com.torlelia.barcode.dao.DbManager.getInstance(this);
		inactivityTimer = new IdleTimeoutMonitor(this);
		beepManager = new BeepManager(this);

		// Bottom menu
		findViewById(R.id.capture_res_toolbar_history_button).setOnClickListener(new HistoryButtonListener(this));
		findViewById(R.id.capture_res_toolbar_generate_button).setOnClickListener(new GenerateButtonListener(this));
		findViewById(R.id.capture_res_toolbar_me_button).setOnClickListener(new MeButtonListener(this));
		header.torchButton.setOnClickListener(new FlashToggleListener(this));
		header.scanButton.setOnClickListener(new RestartScanListener(this));

		// With readAgain false the defaults are written only if they have never been applied, so
		// later reads such as the clipboard setting see them.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// The result area stays hidden until a decode is handled.
		resultLayout.setVisibility(View.GONE);

		// hide the flash button if this device has no flashlight
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			header.torchButton.setVisibility(View.GONE);
		}

		// create app rating dialog
		if (((SplashScreen.startCount == 3) || (SplashScreen.startCount == SplashScreen.rateAtStartNumber))
				&& SplashScreen.startCount <= 23 && !rateDialogShown) {
			rateDialogShown = true;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.rate_title));
			alertDialogBuilder.setIcon(R.drawable.torlelia_logo_dialog);
			alertDialogBuilder.setMessage(getString(R.string.rate_question));
			alertDialogBuilder.setNegativeButton(getString(R.string.rate_no), new RateNoListener(this));
			alertDialogBuilder.setNeutralButton(getString(R.string.rate_later), new RateLaterListener(this));
			alertDialogBuilder.setPositiveButton(getString(R.string.rate_yes), new RateYesListener(this));
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the camera and focus keys, so they are not passed on.
		switch (keyCode) {
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_CAMERA:
				// consume camera and focus keys
				return true;
			// If a result is showing, the activity restarts itself; otherwise the torch is
			// switched off and its button reset before the cases below.
			case KeyEvent.KEYCODE_BACK:
				if (resultLayout.getVisibility() != View.GONE) {
					restartWithIntent();
				} else {
					if (cameraManager != null) {
						cameraManager.setTorch(false);
						header.torchButton.setImageResource(R.drawable.flash_off);
						flashOn = false;
					}
				}
				// A caller that launched a SCAN intent gets RESULT_CANCELED and this activity
				// closes.
				if (sourceType == LinkType.NATIVE_APP_INTENT) {
					setResult(RESULT_CANCELED);
					finish();
					return true;
				}
				// With a result on screen, a restart_preview message is queued at once and the
				// result is cleared. captureHandler is null after a pause, hence the check.
				if ((sourceType == LinkType.NONE || sourceType == LinkType.ZXING_LINK) && lastRawResult != null) {
					if (captureHandler != null) {
						captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 0L);
					}
					lastRawResult = null;
					return true;
				}
				// Other cases fall through to the default handling.
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A tag that carries NDEF messages is read from its first record only. A tag that carries
		// none is reported by its toString text.
		Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		String text;

		if (rawMessages != null) {
			NdefMessage[] messages = new NdefMessage[rawMessages.length];
			for (int i = 0; i < rawMessages.length; i++) {
				messages[i] = (NdefMessage) rawMessages[i];
			}

			// only look at first record, if more are actually contained
			text = "Error decoding NFC tag";
			// Any failure leaves the error text in place, for example no records, a short payload
			// or an unknown charset.
			try {
				NdefRecord record = messages[0].getRecords()[0];
				byte[] payload = record.getPayload();
				// A URI record gives its URI. In a text record, bit 7 of the first payload byte picks
				// the charset (clear means UTF-8, set means UTF-16), and its low 6 bits give the
				// length of the language code that follows it and precedes the text.
				String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
				// For example, a first byte of 0x02 gives UTF-8 and a start of 3, after a two-byte
				// language code. A first byte of 0x85 gives UTF-16 and a start of 6.
				int textStart = 1 + (payload[0] & 63);
				// toUri returns null for records it cannot read as a URI; those are decoded as
				// text records instead.
				Uri uri = record.toUri();
				text = uri != null ? uri.toString() : new String(payload, textStart, payload.length - textStart, textEncoding);
			} catch (Exception e) {
			}
		} else {
			text = "Not decodable tag found: " + ((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)).toString();
		}
		// The result carries no format and no bitmap, so handleDecodeResult saves the not-found
		// image and leaves the camera preview running. setIntent is not called, so getIntent in
		// onResume still returns the launching intent.
		handleDecodeResult(new com.google.zxing.Result(text, null, null, null), null);
	}

	@Override
	protected void onPause() {
		// The handler is quit and dropped so that initCamera builds a new one after the next
		// resume.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		inactivityTimer.stopMonitoring();
		cameraManager.stopPreview();
		cameraManager = null;
		// If the surface was never created, the callback is removed so that a late surfaceCreated
		// cannot call initCamera while cameraManager is null.
		if (!surfaceReady) {
			((SurfaceView) findViewById(R.id.capture_res_preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();

		if (nfcEnabled && nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();

		// reset UI elements
		progressImage = (ImageView) findViewById(R.id.capture_progress_image);
		progressImage.setVisibility(View.GONE);

		nfcEnabled = settings.isNfcDecodeEnabled();
		if (nfcEnabled && nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, null);
		}

		// CameraManager is initialized here, not in onCreate().
		cameraManager = new com.torlelia.barcode.camera.CameraManager(getApplication());

		// The framing square is the smaller screen side minus an eighth of it, using integer
		// division. For example, 720x1280 gives 720 - 90 = 630, and 1920x1080 gives 1080 - 135 =
		// 945.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(), height = display.getHeight();

		int smallerDimension = height > width ? width - width / 8 : height - height / 8;

		// A zero or negative size leaves the camera manager's own framing in place.
		if (smallerDimension > 0)
			cameraManager.setManualFramingRect(smallerDimension, smallerDimension);

		viewfinderView = (ViewfinderView) findViewById(R.id.capture_res_viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);


		// Cleared so that initCamera creates a fresh handler and no earlier result remains.
		captureHandler = null;
		lastRawResult = null;

		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.capture_res_preview_view)).getHolder();
		if (surfaceReady) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Requests push buffers for the surface used by the camera preview.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		beepManager.loadPreferences();
		inactivityTimer.startMonitoring();

		Intent intent = getIntent();

		// The preference defaults to true, and a SAVE_HISTORY extra set to false turns copying
		// off. For example, a SCAN intent with SAVE_HISTORY=false never copies.
		copyToClipboard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_copy_to_clipboard", true)
				&& (intent == null || intent.getBooleanExtra("SAVE_HISTORY", true));

		// The source type, formats and charset are recomputed from the intent on every resume.
		sourceType = LinkType.NONE;
		decodeFormats = null;
		characterSet = null;

		if (intent != null) {

			String action = intent.getAction();
			String dataString = intent.getDataString();

			// An external SCAN request sets the formats and can replace the square frame with its
			// own size, but only when both sizes are above zero.
			if ("com.google.zxing.client.android.SCAN".equals(action)) {

				// Scan the formats the intent requested, and return the result
				// to the calling activity.
				sourceType = LinkType.NATIVE_APP_INTENT;
				decodeFormats = IntentDecoder.parseIntent(intent);

				if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
					int scanWidth = intent.getIntExtra("SCAN_WIDTH", 0);
					int scanHeight = intent.getIntExtra("SCAN_HEIGHT", 0);
					if (scanWidth > 0 && scanHeight > 0) {
						cameraManager.setManualFramingRect(scanWidth, scanHeight);
					}
				}

				String customPromptMessage = intent.getStringExtra("PROMPT_MESSAGE");
				if (customPromptMessage != null) {
					promptText.setText(customPromptMessage);
				}

			} else if (dataString != null && dataString.contains("http://www.google") && dataString.contains("/m/products/scan")) {

				// Scan only products and send the result to mobile Product
				// Search.
				sourceType = LinkType.PRODUCT_SEARCH_LINK;
				// The product-search link is kept in scanUrl, and only product formats are
				// decoded.
				scanUrl = dataString;
				decodeFormats = IntentDecoder.PRODUCT_FORMATS;

			} else if (dataString != null && isZxingPrefix(dataString)) {

				// Formats for these links are read from the link's own query.
				sourceType = LinkType.ZXING_LINK;
				scanUrl = dataString;
				Uri inputUri = Uri.parse(scanUrl);
				decodeFormats = IntentDecoder.parseUri(inputUri);
			}

			// The charset applies to every kind of intent and is null when the extra is absent.
			characterSet = intent.getStringExtra("CHARACTER_SET");

		}
		// Tries again to get a map that was still null earlier, then arms the two-press back exit
		// again.
		initMap();
		closeOnBackArmed = true;
	}

	private boolean isZxingPrefix(String dataString) {
		// Returns true if the string starts with either prefix; null or any other string gives
		// false.
		if (dataString != null) {
			for (String url : zxingUrlPrefixes) {
				if (dataString.startsWith(url)) {
					return true;
				}
			}
		}
		return false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// openDriver can throw an IOException or a RuntimeException; either one shows the
			// error dialog, which closes the activity.
			cameraManager.openDriver(surfaceHolder);
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				// Matches the torch button to a torch the camera manager reports as already on.
				if (cameraManager.isTorchOn()) {
					header.torchButton.setImageResource(R.drawable.flash_on);
					flashOn = true;
				}
			} else {
				header.torchButton.setVisibility(View.GONE);
			}
			// The check means onResume and surfaceCreated never create two handlers for the same
			// resume.
			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			showCameraError();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraError();
		}
	}

	private void initMap() {
		// Runs only while card C has no map; the UI settings are applied only once getMap has
		// returned one.
		if (cardSideC.getMap() == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.c_map_fragment);
			cardSideC.setMap(mapFragment.getMap());
			if (cardSideC.getMap() != null) {
				cardSideC.configureUiSettings();
			}
		}
	}

	private void showCameraError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Both OK and cancel finish the activity.
		builder.setPositiveButton(R.string.button_ok, new FinishActivityListener(this));
		builder.setOnCancelListener(new FinishActivityListener(this));
		builder.show();
	}

	// rotates the result container by 90 degrees around its center
	static void startFlipAnimation(CaptureActivity activity) {
		// Rotates the container from 0 to 90 degrees around its centre in 250 ms, and fillAfter
		// holds it at 90 degrees until AnimationEndListener runs. The centre is read from the
		// current size, so a container not yet laid out has width 0 and turns around its corner.
		float centerX = activity.resultContainer.getWidth() / 2.0f;
		float centerY = activity.resultContainer.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(0.0f, 90.0f, centerX, centerY, true);
		rotation.setDuration(250L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new AnimationEndListener(activity));
		activity.resultContainer.startAnimation(rotation);
	}

	@Override
	protected void onStart() {
		super.onStart();
		locationClient.connect();
	}

	/**
	 * Called when the activity will stop interacting with the user.
	 */
	@Override
	protected void onStop() {
		// Disconnecting here pairs with the connect in onStart.
		setResult(2);
		locationClient.disconnect();
		super.onStop();
	}
	/**
	 * A valid barcode has been found, so give an indication of success and show the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            The decoded camera image, or null if there is none.
	 */
	public void handleDecodeResult(com.google.zxing.Result rawResult, Bitmap barcode) {
		// NFC calls pass a null bitmap; they get the not-found drawable as the saved image and
		// keep the preview running. Camera decodes save FrameConverter's current bitmap, and the
		// passed bitmap only chooses between these two paths.
		boolean noBarcodeImage = barcode == null;
		Bitmap resultImage = noBarcodeImage ? BitmapFactory.decodeResource(getResources(), R.drawable.not_found) : com.torlelia.barcode.util.FrameConverter.getInstance().getBitmap();

		currentResult = com.torlelia.barcode.result.CodeFactory.createContentFromResult(this, rawResult);

		// save as currentItem
		resultStore.saveResult(currentResult);
		com.torlelia.barcode.profile.ImageFileCache.saveImage(getExternalFilesDir(null), "code_" + currentResult.getTimestamp(), resultImage);
		resultStore.saveGlobalVar(new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(currentResult.getTimestamp())));

		inactivityTimer.resetTimeout();

		// save raw
		lastRawResult = rawResult;

		beepManager.playAndVibrate();

		// stop the camera preview
		if (!noBarcodeImage)
			cameraManager.stopPreview();

		// start Loading Animation
		progressImage.setBackgroundResource(R.drawable.my_progress_bar);
		progressAnimation = (AnimationDrawable) progressImage.getBackground();
		progressAnimation.start();
		progressImage.setVisibility(View.VISIBLE);

		// save number of scan activity
		settings.saveScanActivity(1);

		// get long lat if possible
		if (locationClient.isConnected() && locationClient.getLastLocation() != null) {
			currentResult.setLatitude(String.valueOf(locationClient.getLastLocation().getLatitude()));
			currentResult.setLongitude(String.valueOf(locationClient.getLastLocation().getLongitude()));
		}

		// create statistic call
		StatisticsTask stats = new StatisticsTask(new LocationCallback(this), currentResult, this, "0", locationClient);
		stats.execute();

		// A SCAN request gets the text and the format's name back, and the card isn't shown. NFC
		// results carry no format.
		if (sourceType == LinkType.NATIVE_APP_INTENT) {
			// The early return skips the card UI, the back-flag reset and the clipboard copy
			// below.
			Intent answer = new Intent().putExtra("SCAN_RESULT", rawResult.getText());
			if (rawResult.getBarcodeFormat() != null) {
				answer.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().name());
			}
			setResult(RESULT_OK, answer);
			finish();
			return;
		}

		// Auto-open applies only to URL results with the preference on, and only with an active
		// network. Without one, a toast is shown and the normal cards appear instead.
		boolean openURL = settings.isAutoOpen() && currentResult.getType() == ContentType.URL;
		if (openURL) {
			ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				UrlResolver urlResolver = new UrlResolver();
				urlResolver.setContext(getBaseContext());
				urlResolver.setResultHandler(currentResult);
				urlResolver.setStore(resultStore);
				// UrlResolver receives the raw text and the timestamp, both as strings.
				urlResolver.execute(new String[] { currentResult.getRawText(), Long.valueOf(currentResult.getTimestamp()).toString() });
				// log action
				StatisticsTask statsTask = new StatisticsTask(new LocationCallback(this), currentResult, this, "2",
						locationClient);
				statsTask.execute();
			} else {
				Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
				openURL = false;
			}

		}
		if (!openURL) {

			// Hides the prompt and the preview and stops surface callbacks from reaching this
			// activity while the result is shown. The scanner comes back through
			// restartWithIntent.
			findViewById(R.id.capture_res_slider_content).setVisibility(View.GONE);
			findViewById(R.id.capture_res_preview_view).setVisibility(View.GONE);
			((SurfaceView) findViewById(R.id.capture_res_preview_view)).getHolder().removeCallback(this);
			findViewById(R.id.capture_res_preview_view).invalidate();
			resultLayout.setVisibility(View.VISIBLE);
			resultLayout.requestFocus();
			resultLayout.invalidate();

			// Coupons use their own two card sides and hide the generic and business cards.
			// Sharing offers email, Facebook and Twitter but not SMS.
			if (currentResult instanceof CouponResult) {

				header.showTitle(getResources().getString(R.string.coupon_title));

				ProfileSession.headRequestPending = true;

				couponSideA.setVisibility(View.VISIBLE);
				couponSideA.requestFocus();

				couponSideB.setVisibility(View.VISIBLE);
				couponSideB.requestFocus();

				cardSideA.setVisibility(View.GONE);
				bizCardSideA.setVisibility(View.GONE);
				cardSideB.setVisibility(View.GONE);
				cardSideC.setVisibility(View.GONE);

				progressImage.setVisibility(View.GONE);

				couponSideA.bind(this, (CouponResult) currentResult, resultStore, "BARCODE");

				// A redeemed coupon binds side B alone; otherwise side B is also given side A.
				if (((CouponResult) currentResult).isRedeemed()) {
					couponSideB.bind(this, (CouponResult) currentResult, resultStore, "BARCODE");
				} else {
					couponSideB.bindWithSideA(this, (CouponResult) currentResult, resultStore, "BARCODE", couponSideA);
				}
				findViewById(R.id.capture_sliding_email_container).setVisibility(View.VISIBLE);
				findViewById(R.id.capture_sliding_face_container).setVisibility(View.VISIBLE);
				findViewById(R.id.capture_sliding_twitter_container).setVisibility(View.VISIBLE);
				findViewById(R.id.capture_sliding_sms_container).setVisibility(View.GONE);

				couponSideA.updateContainer.setOnClickListener(new CaptureCouponUpdateListener(this));

				couponSideA.shareButton.setOnClickListener(new ShowCardMaskListener(this));

				findViewById(R.id.capture_sliding_handle_big).setOnClickListener(new HideCardMaskListener(this));

				findViewById(R.id.capture_sliding_email_button).setOnClickListener(new MailShareListener(this));

				findViewById(R.id.capture_sliding_face_button).setOnClickListener(new FacebookShareListener(this));
				findViewById(R.id.capture_sliding_twitter_button).setOnClickListener(new TwitterShareListener(this));

				// Loads the coupon in the background and fills both coupon sides.
				com.torlelia.barcode.coupon.CouponLoadTask couponLoadTask = new com.torlelia.barcode.coupon.CouponLoadTask((CouponResult) currentResult, couponSideA, couponSideB, resultStore, this,
						"BARCODE");
				couponLoadTask.execute();

			} else {
				// other types
				header.showTitle(currentResult.getCategoryLabel());
				initMap();
				progressImage.setVisibility(View.GONE);

				// fill cardSideB
				cardSideB.bind(this, currentResult, resultStore, "BARCODE");

				// fill cardSideC
				cardSideC.bind(this, currentResult);

				// biz card results use their own card
				if (currentResult instanceof BizCardResult) {
					cardSideA.setVisibility(View.GONE);
					couponSideA.setVisibility(View.GONE);
					bizCardSideA.setVisibility(View.VISIBLE);
					bizCardSideA.requestFocus();

					bizCardSideA.bind(this, (BizCardResult) currentResult, resultStore, "BARCODE");

					header.showTitle(getString(R.string.biz_card_contact_title));

					bizCardSideA.updateButton.setOnClickListener(new CaptureBizCardUpdateListener(this));

					// Business cards share by email and SMS, and export through the mail and SMS
					// buttons.
					findViewById(R.id.capture_sliding_email_container).setVisibility(View.VISIBLE);
					findViewById(R.id.capture_sliding_face_container).setVisibility(View.GONE);
					findViewById(R.id.capture_sliding_twitter_container).setVisibility(View.GONE);
					findViewById(R.id.capture_sliding_sms_container).setVisibility(View.VISIBLE);

					bizCardSideA.shareButton.setOnClickListener(new ShowCardMaskAndHandleListener(this));

					// add listener for backside here
					findViewById(R.id.capture_sliding_handle_big).setOnClickListener(new HideCardMaskAndHandleListener(this));

					findViewById(R.id.capture_sliding_email_button).setOnClickListener(new MailExportListener(this));

					findViewById(R.id.capture_sliding_sms_button).setOnClickListener(new SmsExportListener(this));

					// Loads the card in the background into the business side A and the shared
					// side B.
					BizCardLoadTask bizCardLoadTask = new BizCardLoadTask((BizCardResult) currentResult, bizCardSideA, cardSideB, resultStore, this, "BARCODE");
					bizCardLoadTask.execute();

				} else {
					// read display count for the tap gesture hint
					GlobalVar displayCount = resultStore.getGlobalVar(GlobalVarKey.NUMBER_OF_CARD_DISPLAYES);
					// A missing count shows no hint. An unreadable count stays -1, which is below
					// 20, so the hint is shown.
					if (displayCount != null) {
						int value = -1;
						try {
							value = Integer.parseInt(displayCount.getValue());
						} catch (Exception e) {
							// nothing to do, we have a default value
						}

						// only display Tap feature hint for 20 times that the cards are displayed
						if (value < 20) {

							// The hint image is a square three-fifths of the profile width; for
							// example, 720 gives 432 pixels. The count is not raised here.
							int size = ProfileSession.getInstance().getWidth() * 3 / 5;
							Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.tap_finger);
							Bitmap hand = Bitmap.createScaledBitmap(source, size, size, true);

							findViewById(R.id.capture_tap_finger).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.capture_tap_finger)).setImageBitmap(hand);
							tapHintShown = true;

						}
					}
					// fill cardSideA
					cardSideA.bind(this, currentResult, resultStore, "BARCODE");
				}
			}
		}
		// Also runs after an automatic URL open, so one back press then leaves the activity.
		closeOnBackArmed = false;

		if (copyToClipboard) {
			// Copies the raw text, not the parsed form.
			ClipboardAction.copyToClipboard(this, currentResult.getRawText(), false);
		}
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	public void restartWithIntent() {
		// getIntent is the launching intent because onNewIntent never replaces it, so a restart
		// replays the same mode, for example a SCAN request.
		Intent intent = getIntent();
		// The transition is suppressed both before finish and before the new start, so the restart
		// shows no animation.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		closeOnBackArmed = true;
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// do nothing
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged and is still passed on to initCamera.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The flag makes sure the camera opens only once per surface; onResume opens it when the
		// surface already exists.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume installs the callback and waits for a new surface.
		surfaceReady = false;
	}

}
