/*
 * Hides the capture screen's side C layout, then turns the card through the static
 * CaptureActivity.startFlipAnimation, which takes the activity as its argument.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardDoneListener implements View.OnClickListener {
	final CaptureActivity activity;

	ResultCardDoneListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// GONE removes side C from the layout, and invalidate redraws it before the card turns.
		activity.cardSideCLayout.setVisibility(View.GONE);
		activity.cardSideCLayout.invalidate();
		CaptureActivity.startFlipAnimation(activity);
	}
}
