/*
 * Dialog button handler that closes the clicked dialog and does nothing else.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class StartProfileDismissListener implements DialogInterface.OnClickListener {
	
	final StartProfileActivity activity;
	
	StartProfileDismissListener(final StartProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
	
}
