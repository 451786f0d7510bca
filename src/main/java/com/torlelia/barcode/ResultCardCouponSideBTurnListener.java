/*
 * Same body as the side A listener: which side ends up visible depends only on the activity's
 * startFlipAnimation.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardCouponSideBTurnListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponSideBTurnListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Turn button on coupon side B: the card turns back to side A.
		activity.startFlipAnimation();
	}
}
