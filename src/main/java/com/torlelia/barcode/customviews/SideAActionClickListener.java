package com.torlelia.barcode.customviews;

import android.view.View;

/**
 * Tapping the action on side A flips the card to its other face.
 */
final class SideAActionClickListener implements View.OnClickListener {
	
	final ResultCardSideA card;
	
	SideAActionClickListener(ResultCardSideA card) {
		this.card = card;
	}

	@Override
	public final void onClick(View v) {
		card.flipCard();
	}

}
