package com.torlelia.barcode;

import android.view.View;

final class HandleHideListener implements View.OnClickListener {
	final CaptureActivity activity;

	HandleHideListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// GONE removes side C from the layout, and invalidate redraws it before scanning resumes.
		activity.cardSideCLayout.setVisibility(8);
		activity.cardSideCLayout.invalidate();
		CaptureActivity.startFlipAnimation(activity);
	}
}
