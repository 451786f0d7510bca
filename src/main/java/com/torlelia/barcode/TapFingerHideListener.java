package com.torlelia.barcode;

import android.view.View;

final class TapFingerHideListener implements View.OnClickListener {
	final CaptureActivity activity;

	TapFingerHideListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The hint is hidden only if it was shown. The card turns either way.
		if (activity.tapHintShown)
			activity.findViewById(R.id.capture_tap_finger).setVisibility(View.GONE);
		CaptureActivity.startFlipAnimation(activity);
	}
}
