/*
 * Connects the statistics completion hook to the map on side C: the activity's action decides
 * whether a location is recorded at all, and the location client's state decides whether side C
 * shows a position or resets its camera. All state lives on the activity, and action must not be
 * null since equals is called on it.
 */
package com.torlelia.barcode;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.torlelia.barcode.stats.CompletionCallback;

/**
 * Runs when the statistics upload of a scanned or linked card completes. It stores the device
 * location on the card and in the database, then shows it on side C.
 */
final class ResultCardLocationCallback extends CompletionCallback {
	final ResultCardActivity activity;

	ResultCardLocationCallback(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete() {
		// Only scanned cards and VIEW intents get a location; other actions leave the card and
		// side C untouched.
		if (activity.action.equals("BARCODE") || activity.action.equals(Intent.ACTION_VIEW)) {
			// A connected client with a last known location is required; otherwise side C shows
			// the no-location state.
			if (activity.locationClient.isConnected() && activity.locationClient.getLastLocation() != null) {
				// Latitude and longitude are doubles; String.valueOf writes them in Java's default
				// decimal form, e.g. 12.5 becomes "12.5", the same text for the card and the
				// database.
				LatLng latlng = new LatLng(activity.locationClient.getLastLocation().getLatitude(), activity.locationClient.getLastLocation().getLongitude());
				// Storage failures are printed and ignored, so the map still shows the position.
				try {
					activity.card.setLatitude(String.valueOf(latlng.latitude));
					activity.card.setLongitude(String.valueOf(latlng.longitude));
					// The database row is identified by the card timestamp.
					activity.database.updateLocation(activity.card.getTimestamp(), String.valueOf(latlng.latitude), String.valueOf(latlng.longitude));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Coupons have no side C.
				if (activity.sideCContent != null)
					activity.sideCContent.showLocation(latlng);
			} else if (activity.sideCContent != null) {
				activity.sideCContent.resetCamera();
			}
		}
	}
}
