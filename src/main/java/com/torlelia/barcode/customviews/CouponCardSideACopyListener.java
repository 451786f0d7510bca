/*
 * On click, copies whatever the owner's promo value text shows at that moment to the clipboard,
 * using the owner's context.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.ClipboardAction;

final class CouponCardSideACopyListener implements View.OnClickListener {
	
	final CouponCardSideA owner;
	
	CouponCardSideACopyListener(CouponCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		ClipboardAction.copyToClipboard(owner.context, owner.promoValueText.getText().toString(), true);
	}
}
