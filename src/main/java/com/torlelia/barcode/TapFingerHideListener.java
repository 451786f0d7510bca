package com.torlelia.barcode;

import android.view.View;

final class TapFingerHideListener implements View.OnClickListener {
	final CaptureActivity activity;

	TapFingerHideListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The hint is hidden (8 is View.GONE) only if it was shown. Scanning resumes either way.
		if (activity.tapHintShown)
			activity.findViewById(R.id.capture_tap_finger).setVisibility(8);
		CaptureActivity.startFlipAnimation(activity);
	}
}
