/*
 * Click listener of a BizCardSideA that hands the card's Pinterest link to UrlLauncher. The
 * clicked view is ignored, and the card is read per click.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.UrlLauncher;

final class BizCardSideAPinterestListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAPinterestListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Opens the link from getPinterest() with the owner's context.
		UrlLauncher.openUrl(owner.context, owner.card.getPinterest());
	}
}
