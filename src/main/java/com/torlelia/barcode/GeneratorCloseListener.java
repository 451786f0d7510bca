/*
 * Closes the barcode generator on click, returning result code 7226 to its caller.
 */
package com.torlelia.barcode;

import android.view.View;

final class GeneratorCloseListener implements View.OnClickListener {
	final BarcodeGenerator activity;

	GeneratorCloseListener(BarcodeGenerator activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.setResult(7226);
		activity.finish();
	}
}
