package com.torlelia.barcode.customviews;

import android.view.View;

/**
 * Tapping the card image on side A opens the result.
 */
final class SideAActionClickListener implements View.OnClickListener {
	
	final ResultCardSideA card;
	
	SideAActionClickListener(ResultCardSideA card) {
		this.card = card;
	}

	@Override
	public final void onClick(View v) {
		card.openResult();
	}

}
