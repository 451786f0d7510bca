package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideASaveListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideASaveListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getFax(). This listener does not save anything.
		DialerAction.dialNumber(owner.context, owner.card.getFax());
	}
}
