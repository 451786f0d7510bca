package com.torlelia.barcode;

import android.view.View;

final class ResultCardRefreshListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardRefreshListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Turn button on coupon side B: the card turns back to side A.
		activity.startFlipAnimation();
	}
}
