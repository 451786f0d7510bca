/*
 * Callback contract through which a barcode encoding reports either the finished bitmap or an
 * error message.
 */
package com.torlelia.barcode;

import android.graphics.Bitmap;

public interface BarcodeCallback {
	void onBarcodeReady(Bitmap bitmap);

	void onBarcodeError(String errorMessage);
}
