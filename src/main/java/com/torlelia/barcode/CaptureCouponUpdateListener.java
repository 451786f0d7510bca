/*
 * Update button handler on the capture screen that loads the coupon for the current scan result
 * into the capture activity's coupon views, with BARCODE as the action string.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.coupon.CouponLoadTask;
import com.torlelia.barcode.result.CouponResult;

final class CaptureCouponUpdateListener implements View.OnClickListener {
	final CaptureActivity activity;

	CaptureCouponUpdateListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Requires currentResult to be a CouponResult. Any other type makes the cast throw before
		// the load task starts.
		new CouponLoadTask((CouponResult) activity.currentResult,
				activity.couponSideA, activity.couponSideB,
				activity.resultStore, activity,
				"BARCODE").execute(new Void[0]);
	}
}
