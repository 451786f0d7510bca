/*
 * Click listener of a BizCardSideA that passes the card's work phone to DialerAction with
 * owner.context. The clicked view plays no part.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideAWorkPhoneDialListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAWorkPhoneDialListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getWorkPhone(), the second number on the card.
		DialerAction.dialNumber(owner.context, owner.card.getWorkPhone());
	}
}
