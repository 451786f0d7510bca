/*
 * On completion, copies the location client's last known position into the current result and its
 * stored record, then shows it on side C's map. With no connection or no known position, side C's
 * camera is reset instead.
 */
package com.torlelia.barcode;

import com.google.android.gms.maps.model.LatLng;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.UrlCard;
import com.torlelia.barcode.stats.CompletionCallback;

final class LocationCallback extends CompletionCallback {
	final CaptureActivity activity;

	LocationCallback(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete() {
		if (activity.locationClient.isConnected()
				&& activity.locationClient.getLastLocation() != null) {
			LatLng latLng = new LatLng(activity.locationClient.getLastLocation()
					.getLatitude(), activity.locationClient.getLastLocation()
					.getLongitude());
			// Errors from the setters or the store update are printed, so the map step below still
			// runs.
			try {
				activity.currentResult.setLatitude(String.valueOf(latLng.latitude));
				activity.currentResult.setLongitude(String.valueOf(latLng.longitude));
				activity.resultStore.updateLocation(activity.currentResult.getTimestamp(),
						String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Side C is updated only for a non-coupon result when side C exists and the result is
			// not a URL card with auto-open enabled.
			if ((!activity.settings.isAutoOpen())
					|| (!(activity.currentResult instanceof UrlCard)))
				if ((!(activity.currentResult instanceof CouponResult))
						&& (activity.cardSideC != null))
					activity.cardSideC.showLocation(latLng);
		} else if (((!activity.settings.isAutoOpen())
				|| (!(activity.currentResult instanceof UrlCard)))
				&& (!(activity.currentResult instanceof CouponResult))) {
			activity.cardSideC.resetCamera();
		}
	}
}
