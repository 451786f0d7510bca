/*
 * Click listener of a BizCardSideA that passes the card's home phone to DialerAction with
 * owner.context; the clicked view plays no part.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideAHomePhoneDialListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAHomePhoneDialListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getHomePhone().
		DialerAction.dialNumber(owner.context, owner.card.getHomePhone());
	}
}
