/*
 * On click, makes the card mask visible, then fires the sliding handle's click, so the handle's
 * listener runs after the mask is shown.
 */
package com.torlelia.barcode;

import android.view.View;

final class ShowCardMaskAndHandleListener implements View.OnClickListener {
	final CaptureActivity activity;

	ShowCardMaskAndHandleListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The mask appears, then the sliding handle's click runs.
		activity.findViewById(R.id.capture_card_mask).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.capture_sliding_handle).performClick();
	}
}
