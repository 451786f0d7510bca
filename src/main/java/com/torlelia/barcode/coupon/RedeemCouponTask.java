/*
 * Redeems a coupon off the UI thread. doInBackground runs a REDEEM_COUPON CouponProcessor
 * synchronously and, when it succeeds, marks the shared CouponResult and its database row as
 * redeemed. onPostExecute then updates the card sides on the UI thread or shows a message.
 */
package com.torlelia.barcode.coupon;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torlelia.barcode.R;
import com.torlelia.barcode.customviews.CouponCardSideA;
import com.torlelia.barcode.customviews.CouponCardSideB;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.result.CouponResult;

import java.util.Date;

/**
 * AsyncTask that redeems an in-store coupon on the coupon service. On success the coupon is
 * marked redeemed locally and both card sides show the redeemed state.
 */
public final class RedeemCouponTask extends AsyncTask<Void, Void, Boolean> {
	
	/** front side; null when the back side was bound without it */
	private CouponCardSideA sideA;
	
	private CouponCardSideB sideB;
	
	private CouponResult coupon;
	
	private Context context;
	
	public RedeemCouponTask(CouponCardSideA sideA, CouponCardSideB sideB, CouponResult coupon, Context context) {
		this.sideA = sideA;
		this.sideB = sideB;
		this.coupon = coupon;
		this.context = context;
	}
	
	@Override
	protected final Boolean doInBackground(Void... params) {
		// The same DbManager serves the processor's user-id lookup and the local redeem update.
		DbManager couponDao = DbManager.getInstance(context);
		
		CouponProcessor processor = new CouponProcessor(CouponAction.REDEEM_COUPON, coupon, couponDao);
		processor.execute();
		
		if (processor.getSucceeded()) {
			// The coupon is marked before returning, so showRedeemButton in onPostExecute already
			// sees it as redeemed.
			coupon.setRedeemed(true);
			coupon.setRedeemedDate(new Date());
			couponDao.redeemCoupon(coupon.getTimestamp());
			return Boolean.TRUE;
		}
		
		return Boolean.FALSE;
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// sideB is used without a null check, so the task needs a back side.
		if (result.booleanValue()) {
			if (sideA != null) {
				sideA.showRedeemed();
			}
			// the coupon is redeemed now, so this shows the disabled "redeemed" button
			sideB.showRedeemButton();
		} else {
			// Every failure shows the connection message, including a service answer that was
			// judged empty.
			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection),
					Toast.LENGTH_LONG).show();
		}
	}
}
