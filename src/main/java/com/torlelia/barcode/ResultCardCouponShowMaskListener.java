/*
 * Shows the mask over the coupon result, then triggers the sliding handle through performClick;
 * views are looked up by id on each click and never cached.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardCouponShowMaskListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponShowMaskListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The mask is shown, then the sliding handle's click opens the share panel.
		activity.findViewById(R.id.result_card_mask).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.result_card_sliding_handle).performClick();
	}
}
