package com.torlelia.barcode;

import android.view.View;

final class HideCardMaskListener implements View.OnClickListener {
	final CaptureActivity activity;

	HideCardMaskListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Visibility 4 is View.INVISIBLE, so the mask keeps its layout space. The handle's click
		// then runs.
		activity.findViewById(R.id.capture_card_mask).setVisibility(4);
		activity.findViewById(R.id.capture_sliding_handle).performClick();
	}
}
