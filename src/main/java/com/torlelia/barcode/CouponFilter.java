/*
 * Adapter filter for coupon history. performFiltering builds the matching list from the coupons of
 * the host HistoryContainerActivity, and publishResults swaps that list into
 * adapter.fragment.coupons and notifies the adapter. The fragment's list is the shared state, and
 * each publish replaces it rather than editing it.
 */
package com.torlelia.barcode;

import android.widget.Filter;

import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters coupon history by title text. performFiltering runs on a worker thread, and
 * publishResults then runs on the UI thread.
 */
@SuppressWarnings("rawtypes")
final class CouponFilter extends android.widget.Filter {
	final CouponListAdapter adapter;

	CouponFilter(CouponListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final android.widget.Filter.FilterResults performFiltering(
			CharSequence filter) {
		FilterResults results = new Filter.FilterResults();
		// A null or empty query returns the full list from the host activity.
		if ((filter == null) || (filter.length() == 0)) {
			results.values = ((HistoryContainerActivity)adapter.fragment
					.getActivity()).getCoupons();
			// The host must be a HistoryContainerActivity that returns a non-null list; otherwise
			// the cast or size() throws on the worker thread.
			results.count = ((List) results.values).size();
			return results;
		} else {
			List items = new ArrayList();
			List coupons = adapter.fragment.coupons;
			try {
				// A non-empty query first reads the list from the host activity. If that fails,
				// it is logged and the old list is searched. This runs on the worker thread, so
				// fragment.coupons is left to publishResults.
				coupons = ((HistoryContainerActivity)adapter.fragment
						.getActivity()).getCoupons();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			// Example: the query "sale" keeps a coupon titled "Summer SALE", because both sides
			// are upper-cased before contains.
			for (int i = 0; i < coupons.size(); i++) {
				try {
					CouponResult r = (CouponResult) coupons
							.get(i);
					// This is a case-insensitive substring match. Items that are not CouponResult,
					// or that have null title text, throw and are skipped.
					if (r.getTitleText().toUpperCase().contains(filter.toString()
								.toUpperCase()))
						items.add((ParsedResult) coupons.get(i));
				} catch (Exception localException) {
				}
			}
			// An empty match list is still published, and it clears the displayed list.
			results.values = items;
			results.count = items.size();
			return results;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void publishResults(CharSequence arg0,
			android.widget.Filter.FilterResults results) {
		// With null values the adapter keeps its current list and is not notified.
		if (results.values != null) {
			adapter.fragment.coupons = (List) results.values;
			adapter.notifyDataSetChanged();
		}
	}

}
