package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideASendListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideASendListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getHomePhone(). This listener does not send anything.
		DialerAction.dialNumber(owner.context, owner.card.getHomePhone());
	}
}
