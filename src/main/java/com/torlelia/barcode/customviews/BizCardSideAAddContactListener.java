/*
 * Holds the BizCardSideA it serves and forwards every click to the static addContact with that
 * owner; the clicked view is ignored.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

/**
 * Any click adds the owner's card to the contacts through addContact().
 */
final class BizCardSideAAddContactListener implements View.OnClickListener {

	final BizCardSideA owner;
	
	BizCardSideAAddContactListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		BizCardSideA.addContact(owner);
	}
}
