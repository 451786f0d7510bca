/*
 * Flips the result card on a tap; tapFingerShown is read but never changed here, so while it stays
 * true every tap sets the finger image to GONE again.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardTapHintListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardTapHintListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The hint is hidden only if it was shown. The card turns either way.
		if (activity.tapFingerShown)
			activity.findViewById(R.id.result_card_tap_finger).setVisibility(View.GONE);
		activity.startFlipAnimation();
	}
}
