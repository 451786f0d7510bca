/*
 * Coupon twin of the business card hide-mask listener: hides the mask, then calls performClick on
 * the sliding handle, which runs the handle's own click listener right away.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardCouponHideMaskListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponHideMaskListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The mask is gone again, as the layout starts, then the handle's click closes the panel.
		activity.findViewById(R.id.result_card_mask).setVisibility(View.GONE);
		activity.findViewById(R.id.result_card_sliding_handle).performClick();
	}
}
