/*
 * Click listener of a BizCardSideA that passes the card's main phone to DialerAction; the clicked
 * view plays no part.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideAPhoneDialListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAPhoneDialListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getPhone().
		DialerAction.dialNumber(owner.context, owner.card.getPhone());
	}
}
