package com.torlelia.barcode;

import android.view.View;

final class ResultCardCouponHideMaskListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponHideMaskListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Visibility 8 is View.GONE, as the layout starts. The mask hides, then the handle's click closes the panel.
		activity.findViewById(R.id.result_card_mask).setVisibility(8);
		activity.findViewById(R.id.result_card_sliding_handle).performClick();
	}
}
