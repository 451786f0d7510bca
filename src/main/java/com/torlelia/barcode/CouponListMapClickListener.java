/*
 * Click listener for the map button of a coupon row. On click it builds an intent for
 * HistoryMapActivity that holds the stored coupon's timestamp under "code_to_open", and starts it
 * from the adapter's fragment's activity.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.result.CouponResult;

/**
 * Opens HistoryMapActivity for the coupon that was bound when the row was drawn.
 */
final class CouponListMapClickListener implements View.OnClickListener {

    /**
     * Set once at construction, so each listener always opens the same coupon.
     */
    private final CouponResult  coupon;
    final CouponListAdapter     adapter;

    CouponListMapClickListener(final CouponListAdapter adapter, final CouponResult coupon) {
        this.adapter = adapter;
        this.coupon = coupon;
    }

    @Override
    public final void onClick(final View v) {
        // The fragment must still be attached when the click arrives, since getActivity() supplies
        // both the context and the starter.
        final Intent intent = new Intent(
                adapter.fragment.getActivity(),
                HistoryMapActivity.class);
        // code_to_open carries the id of the coupon the map should show.
        intent.putExtra("code_to_open",
                coupon.getTimestamp());
        // Started from the activity with request code 0, so the result goes to the activity rather
        // than the fragment.
        adapter.fragment.getActivity().startActivityForResult(intent, 0);
    }
}
