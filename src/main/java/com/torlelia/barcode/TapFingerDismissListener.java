package com.torlelia.barcode;

import android.view.View;

final class TapFingerDismissListener implements View.OnClickListener {
	final CaptureActivity activity;

	TapFingerDismissListener(CaptureActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void onClick(View view) {
		// The hint is hidden unconditionally before the card turns.
		activity.findViewById(R.id.capture_tap_finger).setVisibility(View.GONE);
		CaptureActivity.startFlipAnimation(activity);
	}
}
