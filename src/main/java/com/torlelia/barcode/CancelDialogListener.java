/*
 * Dialog button listener for the preferences screen that cancels the clicked dialog, which also
 * fires the dialog's cancel listener, if one is set.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final PreferencesActivity preferences;

	CancelDialogListener(PreferencesActivity preferences) {
		this.preferences = preferences;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
