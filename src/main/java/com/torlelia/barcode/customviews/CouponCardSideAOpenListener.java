/*
 * Click listener of a CouponCardSideA that first starts a StatisticsTask for the coupon and then
 * calls performAction(owner.context, 0) on it. When the context is the activity type checked in
 * that branch, the five-argument constructor gets null first and that activity's locationClient;
 * otherwise the three-argument constructor is used.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.ResultCardActivity;
import com.torlelia.barcode.stats.StatisticsTask;

final class CouponCardSideAOpenListener implements View.OnClickListener {
	
	final CouponCardSideA owner;
	
	CouponCardSideAOpenListener(CouponCardSideA owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		// A statistics event is queued before the coupon's link opens: "3" when the source is
		// "history" (any case), "2" otherwise. The location client is passed only if the context
		// is the matching activity.
		if ("history".equalsIgnoreCase(owner.source)) {
	        if (owner.context instanceof ResultCardActivity) {
	        	new StatisticsTask(null, owner.coupon, owner.context, "3", ((ResultCardActivity) owner.context).locationClient).execute();
	        } else {
	        	new StatisticsTask(owner.coupon, owner.context, "3").execute();
	        }
		} else {
	        if (owner.context instanceof CaptureActivity) {
	        	new StatisticsTask(null, owner.coupon, owner.context, "2", ((CaptureActivity) owner.context).locationClient).execute();
	        } else {
	        	new StatisticsTask(owner.coupon, owner.context, "2").execute();
	        }
		}
        
		// Reached whether or not the context matched an activity type.
		owner.coupon.performAction(owner.context, 0);
	}
}
