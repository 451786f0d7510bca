/*
 * Share button on the card's front side, which records a statistics event and then opens the share
 * chooser with the result's raw text as the body and its title as the subject.
 */
package com.torlelia.barcode.customviews;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.R;

final class ShareClickListener implements View.OnClickListener {

	final ResultCardSideA card;

	ShareClickListener(ResultCardSideA card) {
		this.card = card;
	}
	
	@Override
	public final void onClick(View v) {
		// The statistics task is started before the share sheet opens.
		card.sendStatistics("4", "5");
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, card.result.getRawText());
        i.putExtra(Intent.EXTRA_SUBJECT, card.result.getTitle());
        // Started from card.context, and createChooser lets the user pick any app that accepts
        // plain text.
        card.context.startActivity(Intent.createChooser(i, card.context.getResources().getString(R.string.share_via)));
	}

}
