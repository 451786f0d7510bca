/*
 * On click, starts a statistics task for the current result with code "4", then shares the coupon
 * by mail.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.coupon.CouponSharer;
import com.torlelia.barcode.coupon.ShareTarget;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.stats.StatisticsTask;

final class MailShareListener implements View.OnClickListener {
	final CaptureActivity activity;

	MailShareListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		new StatisticsTask(null, activity.currentResult, activity,
				"4", activity.locationClient)
				.execute();
		// The cast throws ClassCastException unless the current result is a CouponResult.
		new CouponSharer().share(activity, ShareTarget.MAIL,
				(CouponResult) activity.currentResult);
	}
}
