/*
 * Closes the dialog through cancel() when its button is pressed, which also notifies any cancel
 * listener set on that dialog.
 */
package com.torlelia.barcode.customviews;

import android.content.DialogInterface;

final class CouponCardSideBDialogCancelListener implements DialogInterface.OnClickListener {
	
	final CouponCardSideB owner;
	
	CouponCardSideBDialogCancelListener(CouponCardSideB owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
