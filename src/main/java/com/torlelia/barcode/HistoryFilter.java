package com.torlelia.barcode;

import android.widget.Filter;

import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the history by text. An empty query shows the full list from the activity again, and
 * any other query searches that list.
 */
final class HistoryFilter extends Filter {
	final HistoryAllAdapter adapter;

	HistoryFilter(final HistoryAllAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(final CharSequence filterWord) {

		final FilterResults results = new FilterResults();

		// An empty query returns the full list from the activity.
		if (filterWord == null || filterWord.length() == 0) {
			
			results.values = ((HistoryContainerActivity) this.adapter.fragment.getActivity()).getAllItems();
			results.count = ((List) results.values).size();
			
		} else {
			
			final List filteredList = new ArrayList();
			// The full list is matched, not fragment.items. This runs on the filter's worker
			// thread, so fragment.items is left to publishResults.
			final List items = ((HistoryContainerActivity) this.adapter.fragment.getActivity()).getAllItems();

			for (int i = 0; i < items.size(); i++) {
				
				try {
					
					// Matching is a case-insensitive substring test: coupons by title text,
					// cards by "first last", and others by display text. A coupon or card that
					// fails its own test is then tried on its display text.
					if (items.get(i) instanceof CouponResult
							&& ((CouponResult) items.get(i)).getTitleText().toUpperCase().contains(filterWord.toString().toUpperCase())) {
						
						filteredList.add(items.get(i));

					} else if (items.get(i) instanceof BizCardResult
							&& (((BizCardResult) items.get(i)).getFirstName().toUpperCase() + " " + ((BizCardResult) items.get(i)).getLastName().toUpperCase()).contains(filterWord
									.toString().toUpperCase())) {
						
						filteredList.add(items.get(i));
						
					} else if (((ParsedResult) items.get(i)).getFullText().toUpperCase().contains(filterWord.toString().toUpperCase())) {
						
						filteredList.add(items.get(i));
						
					}

				} catch (final Exception exception) {
					// items with missing text are left out
				}
				
			}
			
			results.values = filteredList;
			results.count = filteredList.size();
			
		}
		
		return results;
	}

	@Override
	protected final void publishResults(final CharSequence constraint, final FilterResults results) {
		// Null values leave the list unchanged. Otherwise the filtered list becomes
		// fragment.items.
		if (results.values != null) {
			this.adapter.fragment.items = (List) results.values;
			this.adapter.notifyDataSetChanged();
		}
	}
}
