package com.torlelia.barcode;

import android.view.View;

final class GeneratorCloseListener implements View.OnClickListener {
	final BarcodeGenerator activity;

	GeneratorCloseListener(BarcodeGenerator genActivity) {
		this.activity = genActivity;
	}

	public final void onClick(View v) {
		// Returns the same result code, 7226, as the other close listeners.
		activity.setResult(7226);
		activity.finish();
	}
}
