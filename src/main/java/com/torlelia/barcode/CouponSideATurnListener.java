/*
 * Click handler for side A of the coupon card; its only work is handing its CaptureActivity to the
 * static startFlipAnimation.
 */
package com.torlelia.barcode;

import android.view.View;

final class CouponSideATurnListener implements View.OnClickListener {
	final CaptureActivity activity;

	CouponSideATurnListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Turns the card over without changing the visibility of any view.
		CaptureActivity.startFlipAnimation(activity);
	}
}
