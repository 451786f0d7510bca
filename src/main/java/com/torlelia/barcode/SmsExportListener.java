/*
 * On click, starts a statistics task for the current result with code "4", then shares it as a
 * business card by SMS.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.bizcard.BizCardSharing;
import com.torlelia.barcode.bizcard.SharingChannel;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.stats.StatisticsTask;

final class SmsExportListener implements View.OnClickListener {
	final CaptureActivity activity;

	SmsExportListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		new StatisticsTask(null, activity.currentResult, activity,
				"4", activity.locationClient)
				.execute();
		// The cast throws ClassCastException unless the current result is a BizCardResult.
		new BizCardSharing().share(activity,
				(BizCardResult) activity.currentResult, SharingChannel.SMS);
	}
}
