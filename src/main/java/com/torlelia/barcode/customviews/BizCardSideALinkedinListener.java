/*
 * Click listener of a BizCardSideA that hands the card's LinkedIn link to UrlLauncher. The clicked
 * view is ignored, and the card is read per click.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.UrlLauncher;

final class BizCardSideALinkedinListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideALinkedinListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Opens the link from getLinkedin() with the owner's context.
		UrlLauncher.openUrl(owner.context, owner.card.getLinkedin());
	}
}
