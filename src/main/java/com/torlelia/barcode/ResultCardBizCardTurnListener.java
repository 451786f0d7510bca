/*
 * Passes a tap to the activity's startFlipAnimation; the activity, not this listener, decides
 * which side is shown next.
 */
package com.torlelia.barcode;

import android.view.View;

final class ResultCardBizCardTurnListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardBizCardTurnListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Turn button on the business card side A: the card turns to side B.
		activity.startFlipAnimation();
	}
}
