/*
 * Passes a tap on coupon side A to the activity's flip; its body is the same as the side B
 * listener's.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardCouponSideATurnListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponSideATurnListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Turn button on coupon side A: the card turns to side B.
		activity.startFlipAnimation();
	}
}
