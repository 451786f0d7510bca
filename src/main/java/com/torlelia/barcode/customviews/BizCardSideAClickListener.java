package com.torlelia.barcode.customviews;

import android.view.View;

/**
 * Any click rebuilds the owner's views through initViews().
 */
final class BizCardSideAClickListener implements View.OnClickListener {

	final BizCardSideA owner;
	
	BizCardSideAClickListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		owner.initViews();
	}
}
