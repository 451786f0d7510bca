/*
 * Reloads the coupon in the background; a new CouponLoadTask is built for each click because an
 * AsyncTask instance cannot be executed twice, and it receives both coupon side views with the
 * activity's database and action.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.coupon.CouponLoadTask;
import com.torlelia.barcode.result.CouponResult;

final class ResultCardCouponUpdateListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardCouponUpdateListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Each click starts a new load of the coupon with the activity's sides, database and
		// action. Only coupon cards get this button, so the cast holds.
		new CouponLoadTask((CouponResult) activity.card,
				activity.couponSideA, activity.couponSideB,
				activity.database, activity,
				activity.action).execute();
	}
}
