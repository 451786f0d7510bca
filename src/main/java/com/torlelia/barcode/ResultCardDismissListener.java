package com.torlelia.barcode;

import android.view.View;

final class ResultCardDismissListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardDismissListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Turn button on coupon side A: the card turns to side B.
		activity.startFlipAnimation();
	}
}
