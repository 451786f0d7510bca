/*
 * Done button of the result screen's side B: hides side C, then flips through the activity's
 * instance startFlipAnimation, the counterpart of the capture screen's static one.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardSideBDoneListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardSideBDoneListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// GONE removes side C (the map) from the layout, and invalidate redraws it before the
		// card turns back.
		activity.sideC.setVisibility(View.GONE);
		activity.sideC.invalidate();
		activity.startFlipAnimation();
	}
}
