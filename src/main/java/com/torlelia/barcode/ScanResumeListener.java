package com.torlelia.barcode;

import android.view.View;

final class ScanResumeListener implements View.OnClickListener {
	final CaptureActivity activity;

	ScanResumeListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Resumes scanning without changing the visibility of any view.
		CaptureActivity.startFlipAnimation(activity);
	}
}
