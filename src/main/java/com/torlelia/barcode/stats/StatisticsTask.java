/*
 * Collects statistics about one scanned barcode on a background thread and hands them to
 * StatisticsUploader. collectAndSend may wait for a location fix. It then fills a ScanData from
 * the parsed result, the logged-in profile, the OS release, the app version name and a device id
 * built from Build fields, and starts the uploader. Any exception is caught and recorded in
 * succeeded, which onPostExecute reads on the main thread before calling the optional
 * CompletionCallback.
 */
package com.torlelia.barcode.stats;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.location.LocationClient;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.Date;

public final class StatisticsTask extends AsyncTask<Void, Void, Void> {
	
	private ParsedResult source;
	private Context context;
	private String actionType;
	private LocationClient locationClient;
	private Location location;
	private CompletionCallback callback = null;
	private boolean succeeded;
	/**
	 * The value is built by string concatenation: the fixed prefix "25", then the last decimal
	 * digit of the length of each of 13 Build fields, giving 15 characters. For example, a
	 * 12-character BOARD contributes the digit 2.
	 */
	public static final String deviceFingerprint =
			"25" +
			Build.BOARD.length() % 10 +
			Build.BRAND.length() % 10 +
			Build.CPU_ABI.length() % 10 +
			Build.DEVICE.length() % 10 +
			Build.DISPLAY.length() % 10 +
			Build.HOST.length() % 10 +
			Build.ID.length() % 10 +
			Build.MANUFACTURER.length() % 10 +
			Build.MODEL.length() % 10 +
			Build.PRODUCT.length() % 10 +
			Build.TAGS.length() % 10 +
			Build.TYPE.length() % 10 +
			Build.USER.length() % 10;

	/**
	 * This constructor sets no callback and no location client, so the upload uses the 0,0
	 * placeholder location and nothing is notified.
	 */
	public StatisticsTask(final ParsedResult source, final Context context, final String actionType) {
		this.source = source;
		this.context = context;
		this.actionType = actionType;
	}
	
	public StatisticsTask(
			final CompletionCallback callback,
			final ParsedResult source,
			final Context context,
			final String actionType,
			final LocationClient locationClient) {
		this.callback = callback;
		this.source = source;
		this.context = context;
		this.actionType = actionType;
		this.locationClient = locationClient;
	}
	
	private Void collectAndSend() {
		try {
			if(locationClient != null && location == null) {
				// wait up to 20 seconds for the location client to connect
				long started = System.currentTimeMillis(), maxWait = 20 * 1000;
				// Polls the client in a busy loop until it connects or 20 seconds pass, keeping
				// the background thread busy the whole time.
				while(System.currentTimeMillis() < started + maxWait) {
					if(locationClient.isConnected()) { break; }
				}
				if(locationClient.isConnected()) {
					if(locationClient.getLastLocation() != null) {
						location = locationClient.getLastLocation();
					}
				}
			}
			// Without a client, a connection or a last fix, a location with an empty provider at
			// latitude and longitude 0.0 is used, so the ScanData always carries a location.
			if(location == null) {
				location = new Location("");
				location.setLatitude(0.0); location.setLongitude(0.0);
			}
			ScanData scanData = new ScanData();
			ProfileData profileData = DbManager.getInstance(context).getLoginUser();
			if(profileData != null){
				scanData.setUserId(profileData.getId());
			}else{
				scanData.setUserId("0");
			}

			scanData.setLocation(location);
			scanData.setDate(new Date());
			scanData.setRawData(source.getRawText());
			// The code type is the title with its spaces back as underscores (the format name), which
			// StatisticsUploader matches against "QR_CODE" and "DATA_MATRIX".
			scanData.setCodeType(source.getTitle().replace(' ', '_'));
			scanData.setOsVersion(Build.VERSION.RELEASE);
			scanData.setDeviceUniqueId(deviceFingerprint);
			// Coupons report their own URL, and every other result reports its subtitle as the
			// final URL.
			if( ! (source instanceof CouponResult)) {
				scanData.setFinalUrl(source.getSubtitle());
			}
			else {
				scanData.setFinalUrl(((CouponResult) source).getUrl());
			}
			scanData.setActionType(actionType);
                        String version;
                        // If the package entry is missing, the reader version is left empty
                        // instead of aborting collection.
                        try {
                          version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                          e.printStackTrace();
                          version = "";
                        }
			scanData.setReaderVersion(version);

			StatisticsUploader processor = new StatisticsUploader(scanData, context);
			processor.execute();
			// This is reached only if every step up to execute returned without throwing.
			succeeded = true;
		}catch(Exception e) {  // don't prevent normal processing of barcodes if stats fail
			e.printStackTrace(); succeeded = false;
		}
		return null;
	}

	@Override
	protected final Void doInBackground(final Void... unused) {
		return collectAndSend();
	}

	@Override
	protected final void onPostExecute(final Void unused) {
		super.onPostExecute(unused);
		// Runs on the main thread and is skipped when collection threw.
		if(callback != null && succeeded) { callback.onComplete(); }
	}

}
