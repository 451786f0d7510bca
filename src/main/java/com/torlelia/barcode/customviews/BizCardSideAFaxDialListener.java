/*
 * Click listener of a BizCardSideA that passes the card's fax number to DialerAction. owner.card
 * is read at click time, and the view argument is unused.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideAFaxDialListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAFaxDialListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getFax().
		DialerAction.dialNumber(owner.context, owner.card.getFax());
	}
}
