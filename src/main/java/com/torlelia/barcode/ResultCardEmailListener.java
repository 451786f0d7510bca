/*
 * Shares a business card by mail: records a statistics event, then hands the card to a new
 * BizCardSharing with SharingChannel.MAIL. The SMS listener differs only in the channel.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.bizcard.BizCardSharing;
import com.torlelia.barcode.bizcard.SharingChannel;
import com.torlelia.barcode.result.BizCardResult;

final class ResultCardEmailListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardEmailListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Statistics "4", or "5" for a card opened from history, are sent before sharing. Only
		// business cards get this button, so the cast holds.
		activity.sendStatistics("4", "5");
		new BizCardSharing().share(activity, (BizCardResult) activity.card, SharingChannel.MAIL);
	}
}
