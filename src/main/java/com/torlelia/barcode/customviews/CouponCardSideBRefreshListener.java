package com.torlelia.barcode.customviews;

import android.view.View;

final class CouponCardSideBRefreshListener implements View.OnClickListener {
	
	final CouponCardSideB owner;
	
	CouponCardSideBRefreshListener(CouponCardSideB owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Refresh only shows the redeem button again on the owner.
		owner.showRedeemButton();
	}
}
