/*
 * On click, hides the card mask with INVISIBLE, which keeps its layout space, then triggers the
 * sliding handle's own click listener.
 */
package com.torlelia.barcode;

import android.view.View;

final class HideCardMaskAndHandleListener implements View.OnClickListener {
	final CaptureActivity activity;

	HideCardMaskAndHandleListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The mask hides, then the sliding handle's click runs.
		activity.findViewById(R.id.capture_card_mask).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.capture_sliding_handle).performClick();
	}
}
