/*
 * On click, selects the coupon in the HistoryAdapter's history by its timestamp, without opening
 * an activity or touching AppState.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.result.CouponResult;

final class CouponMapClickListener implements View.OnClickListener {
	private final CouponResult result;
	
	final HistoryAdapter adapter;

	CouponMapClickListener(final HistoryAdapter adapter, final CouponResult result) {
		
		this.adapter = adapter;
        this.result = result;
    }

	@Override
	public final void onClick(final View view) {
		
		adapter.history.selectItem(result.getTimestamp());
		
	}
}
