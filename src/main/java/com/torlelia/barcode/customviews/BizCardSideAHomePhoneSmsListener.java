/*
 * Click listener of a BizCardSideA that passes the card's home phone to SmsAction as a single
 * recipient. owner.card is read afresh on each click.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.actions.SmsAction;

final class BizCardSideAHomePhoneSmsListener implements View.OnClickListener {
	
	final BizCardSideA owner;
	
	BizCardSideAHomePhoneSmsListener(BizCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// Sends an SMS to getHomePhone() as the only recipient, with an empty body.
		String[] numbers = { owner.card.getHomePhone() };
		SmsAction.sendSms(owner.context, numbers, "");
	}
}
