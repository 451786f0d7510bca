package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.DialerAction;

final class BizCardSideAExportListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAExportListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Starts dialling getPhone(). This listener does not export anything.
		DialerAction.dialNumber(owner.context, owner.card.getPhone());
	}
}
