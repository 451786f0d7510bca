/*
 * Update button handler on the capture screen that loads the business card for the current scan
 * result into the capture activity's card views, with BARCODE as the action string.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.bizcard.BizCardLoadTask;
import com.torlelia.barcode.result.BizCardResult;

final class CaptureBizCardUpdateListener implements View.OnClickListener {
	final CaptureActivity activity;

	CaptureBizCardUpdateListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only valid when currentResult is a BizCardResult. Otherwise the cast throws before the
		// load task runs.
		new BizCardLoadTask((BizCardResult) activity.currentResult,
				activity.bizCardSideA, activity.cardSideB,
				activity.resultStore, activity,
				"BARCODE").execute(new Void[0]);
	}
}
