package com.torlelia.barcode;

import android.view.View;

final class HideCardMaskListener implements View.OnClickListener {
	final CaptureActivity activity;

	HideCardMaskListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// INVISIBLE keeps the mask's layout space. The handle's click then runs.
		activity.findViewById(R.id.capture_card_mask).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.capture_sliding_handle).performClick();
	}
}
