/*
 * Closes the generate screen on click, setting result code 7226 first, the same code the sign-up
 * close button returns.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.View.OnClickListener;

final class TabHostGenerateCancelListener implements OnClickListener {
	
	final TabHostGenerateScreen activity;
	
	TabHostGenerateCancelListener(final TabHostGenerateScreen activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.setResult(7226);
		activity.finish();
	}

}
