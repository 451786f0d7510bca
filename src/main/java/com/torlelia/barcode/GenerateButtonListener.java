/*
 * Click handler for the generate button: it starts GenerateActivity with a plain explicit intent
 * and does not finish the capture screen.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

/**
 * Generate button of the capture toolbar; opens the code generator.
 */
final class GenerateButtonListener implements View.OnClickListener {
	final CaptureActivity activity;

	GenerateButtonListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, GenerateActivity.class);
		activity.startActivity(intent);
	}
}
