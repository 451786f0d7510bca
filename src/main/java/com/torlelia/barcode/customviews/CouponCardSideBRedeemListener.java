/*
 * Click listener for a CouponCardSideB that ignores the clicked view and leaves the whole flow to
 * owner.showRedeemDialog; nothing is redeemed here.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

final class CouponCardSideBRedeemListener implements View.OnClickListener {
	
	final CouponCardSideB owner;
	
	CouponCardSideBRedeemListener(CouponCardSideB owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// The redeem button asks the user to confirm; the dialog's Redeem starts RedeemCouponTask.
		owner.showRedeemDialog();
	}
}
