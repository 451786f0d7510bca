package com.torlelia.barcode;

import android.view.View;

final class TapFingerDismissListener implements View.OnClickListener {
	final CaptureActivity activity;

	TapFingerDismissListener(CaptureActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void onClick(View view) {
		// Visibility 8 is View.GONE. The hint is hidden unconditionally before scanning resumes.
		activity.findViewById(R.id.capture_tap_finger).setVisibility(8);
		CaptureActivity.startFlipAnimation(activity);
	}
}
