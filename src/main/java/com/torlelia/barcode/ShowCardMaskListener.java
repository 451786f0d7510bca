package com.torlelia.barcode;

import android.view.View;

final class ShowCardMaskListener implements View.OnClickListener {
	final CaptureActivity activity;

	ShowCardMaskListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The mask is shown before the handle's click runs.
		activity.findViewById(R.id.capture_card_mask).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.capture_sliding_handle).performClick();
	}
}
