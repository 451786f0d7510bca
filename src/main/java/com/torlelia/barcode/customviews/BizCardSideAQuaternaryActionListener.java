package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.UrlLauncher;

final class BizCardSideAQuaternaryActionListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAQuaternaryActionListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Opens the link from getLinkedIn() with the owner's context.
		UrlLauncher.open(owner.context, owner.bizCard.getLinkedIn());
	}
}
