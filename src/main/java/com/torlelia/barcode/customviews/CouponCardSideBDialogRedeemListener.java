/*
 * Confirmation handler for a CouponCardSideB. It starts RedeemCouponTask with the owner's sideA
 * (which may be null), the owner itself as the back side, and its coupon and context. It then
 * starts a StatisticsTask event and closes the dialog. The id argument is never checked, so any
 * button this listener is attached to redeems.
 */
package com.torlelia.barcode.customviews;

import android.content.DialogInterface;
import android.content.Intent;

import com.torlelia.barcode.BizCardActivity;
import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.ResultCardActivity;
import com.torlelia.barcode.stats.StatisticsTask;
import com.torlelia.barcode.coupon.RedeemCouponTask;

final class CouponCardSideBDialogRedeemListener implements DialogInterface.OnClickListener {
	
	final CouponCardSideB owner;
	
	CouponCardSideBDialogRedeemListener(CouponCardSideB owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Run async task to redeem code
        new RedeemCouponTask(owner.sideA, owner, owner.coupon, owner.context).execute();
		
        // Redemption is started before logging. The event is "18" for history, "16" for
        // ACTION_VIEW and "17" otherwise. The history check accepts a null source, but this equals
        // call needs a non-null one.
        if ("history".equalsIgnoreCase(owner.source)) {
	        // Each branch takes the location client from a different activity type:
	        // ResultCardActivity for history, BizCardActivity for ACTION_VIEW and CaptureActivity
	        // otherwise. Any other context uses the three-argument constructor.
	        if (owner.context instanceof ResultCardActivity) {
	        	new StatisticsTask(null, owner.coupon, owner.context, "18", ((ResultCardActivity) owner.context).locationClient).execute();
	        } else {
	        	new StatisticsTask(owner.coupon, owner.context, "18").execute();
	        }
        } else if (owner.source.equals(Intent.ACTION_VIEW)) {
	        if (owner.context instanceof BizCardActivity) {
	        	new StatisticsTask(null, owner.coupon, owner.context, "16", ((BizCardActivity) owner.context).locationClient).execute();
	        } else {
	        	new StatisticsTask(owner.coupon, owner.context, "16").execute();
	        }
        } else {
	        if (owner.context instanceof CaptureActivity) {
	        	new StatisticsTask(null, owner.coupon, owner.context, "17", ((CaptureActivity) owner.context).locationClient).execute();
	        } else {
	        	new StatisticsTask(owner.coupon, owner.context, "17").execute();
	        }
        }
        
        // The dialog closes only after both tasks have been started.
        dialog.cancel();
	}
}
