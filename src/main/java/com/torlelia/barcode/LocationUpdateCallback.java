/*
 * When a completion signal arrives, attaches the device's last known position to the card shown in
 * BizCardActivity, stores it with the card's database record and centres the map side on it. Only
 * cards reached by a scan ("BARCODE") or a view intent are located, and every other action leaves
 * the map untouched.
 */
package com.torlelia.barcode;

import com.google.android.gms.maps.model.LatLng;
import com.torlelia.barcode.stats.CompletionCallback;

final class LocationUpdateCallback extends CompletionCallback {
    final BizCardActivity activity;

    LocationUpdateCallback(BizCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        if (activity.action.equals("BARCODE") || activity.action.equals("android.intent.action.VIEW")) {
            // Without a connected location client or a last location, the map camera is reset
            // instead.
            if (activity.locationClient.isConnected() && activity.locationClient.getLastLocation() != null) {
                LatLng latLng = new LatLng(activity.locationClient.getLastLocation().getLatitude(), activity.locationClient.getLastLocation().getLongitude());
                try {
                    activity.card.setLatitude(String.valueOf(latLng.latitude));
                    activity.card.setLongitude(String.valueOf(latLng.longitude));
                    // The record is found by the card's timestamp, and the coordinates are stored
                    // as decimal strings, so a latitude of 48.85 is saved as "48.85".
                    activity.database.updateLocation(activity.card.getTimestamp(), String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                } catch (Exception e) {
                    // A failure while setting or saving the coordinates is only printed, and the
                    // map still moves to the position.
                    e.printStackTrace();
                }
                activity.sideC.showLocation(latLng);
                return;
            } else {
                activity.sideC.resetCamera();
                return;
            }
        }
    }
}
