/*
 * Click listener of a BizCardSideA that passes the card's work phone to SmsAction as a one-element
 * recipient array. owner.card is read at each click.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.SmsAction;

final class BizCardSideAWorkPhoneSmsListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAWorkPhoneSmsListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Sends an SMS to getWorkPhone() as the only recipient, with an empty body.
		String[] numbers = { owner.card.getWorkPhone() };
		SmsAction.sendSms(owner.context, numbers, "");
	}
}
