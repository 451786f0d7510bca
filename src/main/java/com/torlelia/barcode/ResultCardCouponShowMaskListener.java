package com.torlelia.barcode;

import android.view.View;

final class ResultCardCouponShowMaskListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponShowMaskListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Visibility 0 is View.VISIBLE. The mask is shown, then the sliding handle's click opens the share panel.
		activity.findViewById(R.id.result_card_mask).setVisibility(0);
		activity.findViewById(R.id.result_card_sliding_handle).performClick();
	}
}
