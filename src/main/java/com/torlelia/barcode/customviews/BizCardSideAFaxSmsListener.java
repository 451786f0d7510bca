/*
 * Click listener of a BizCardSideA that passes the card's fax number to SmsAction as a one-element
 * recipient array. owner.card is read on each click.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.SmsAction;

final class BizCardSideAFaxSmsListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAFaxSmsListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Sends an SMS to getFax() as the only recipient, with an empty body.
		String[] numbers = { owner.card.getFax() };
		SmsAction.sendSms(owner.context, numbers, "");
	}
}
