/*
 * HistoryAllAdapter makes this listener only for coupons with a valid location. On click it starts
 * HistoryMapActivity from the fragment's activity and names the stored coupon by its timestamp.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.result.CouponResult;

/**
 * Opens the history map for this coupon and passes its timestamp as "code_to_open".
 */
final class HistoryAllCouponMapClickListener implements View.OnClickListener {
	/**
	 * Fixed at construction; only its timestamp is read, at click time.
	 */
	private final CouponResult result;
	
	final HistoryAllAdapter adapter;

	HistoryAllCouponMapClickListener(final HistoryAllAdapter adapter, final CouponResult result) {
		
		this.adapter = adapter;
        this.result = result;
    }

	@Override
	public final void onClick(final View view) {
		
		// The fragment must still be attached when clicked, since getActivity() supplies both the
		// context and the starter.
		final Intent intent = new Intent(adapter.fragment.getActivity(), HistoryMapActivity.class);
		intent.putExtra("code_to_open", result.getTimestamp());
		// Started from the activity with request code 0, so any result goes to the activity.
		adapter.fragment.getActivity().startActivityForResult(intent, 0);
		
	}
}
