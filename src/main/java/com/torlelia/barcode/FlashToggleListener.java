/*
 * Toggles the camera torch on click and keeps the activity's flashOn flag and the button icon in
 * step with it.
 */
package com.torlelia.barcode;

import android.view.View;
import android.widget.ImageButton;

final class FlashToggleListener implements View.OnClickListener {
	final CaptureActivity activity;

	FlashToggleListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		// Failures are only printed. The flag is set last, so it keeps its old value if setTorch
		// throws.
		try {
			if (activity.flashOn) {
				activity.cameraManager.setTorch(false);
				((ImageButton) view).setImageResource(R.drawable.flash_off);
				activity.flashOn = false;
			} else {
				activity.cameraManager.setTorch(true);
				((ImageButton) view).setImageResource(R.drawable.flash_on);
				activity.flashOn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
