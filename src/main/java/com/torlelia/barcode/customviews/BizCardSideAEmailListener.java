/*
 * Click listener of a BizCardSideA that hands owner.card's email to EmailAction together with
 * owner.context. Card and context are read at click time, not stored here.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.EmailAction;

final class BizCardSideAEmailListener implements View.OnClickListener {

	final BizCardSideA owner;
	
	BizCardSideAEmailListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// The card's email, getEmail(), is the only recipient. The other arguments
		// are passed as empty strings or null.
		String[] addresses = { owner.card.getEmail() };
		EmailAction.sendEmail(owner.context, addresses, "", "", null);
	}
}
