/*
 * Shares a coupon with the TWITTER target of CouponSharer after recording a statistics event; the
 * body matches the FACEBOOK and MAIL coupon listeners except for the ShareTarget constant.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.coupon.CouponSharer;
import com.torlelia.barcode.coupon.ShareTarget;
import com.torlelia.barcode.result.CouponResult;

final class ResultCardTwitterShareListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardTwitterShareListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Statistics "4", or "5" for a card opened from history, are sent before sharing. The
		// card must be a CouponResult; only coupon cards get this button.
		activity.sendStatistics("4", "5");
		new CouponSharer().share(activity, ShareTarget.TWITTER,
				(CouponResult) activity.card);
	}
}
