/*
 * Click listener of a BizCardSideA that passes the card's main phone to SmsAction as a single
 * recipient. owner.card is read at each click.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.SmsAction;

final class BizCardSideAPhoneSmsListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAPhoneSmsListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Sends an SMS to getPhone() as the only recipient, with an empty body.
		String[] numbers = { owner.card.getPhone() };
		SmsAction.sendSms(owner.context, numbers, "");
	}
}
