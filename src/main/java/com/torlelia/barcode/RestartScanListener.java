/*
 * Hands each click straight to the capture activity's restartWithIntent and ignores the clicked
 * view.
 */
package com.torlelia.barcode;

import android.view.View;

final class RestartScanListener implements View.OnClickListener {
	final CaptureActivity activity;

	RestartScanListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.restartWithIntent();
	}
}
