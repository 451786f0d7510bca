/*
 * Shows every history item in a list with an empty-state text, backed by a HistoryAllAdapter.
 * Items arrive through setItemsWithContext or updateItems, either of which may run before
 * onCreateView, so whichever of adapter and list view exists second attaches the adapter. On
 * resume with no items it asks the host HistoryContainerActivity to dispatchData, and setFilter
 * hands text to the adapter's filter.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlelia.barcode.customviews.PageController;

import java.util.List;

/**
 * History tab that lists all items. items is shared with HistoryAllAdapter and HistoryFilter, and
 * both of them replace it.
 */
public final class HistoryAllFragment extends Fragment implements PageController {
	List items;
	private ListView listView;
	private HistoryAllAdapter adapter;

	@Override
	public final int getIconResId() {
		return -1;
	}

	@Override
	public final int getTitleResId() {
		return R.string.history_tab_all;
	}

	@Override
	public final void reset() {
		// Needs the adapter created by setItemsWithContext or updateItems first, or this throws
		// NullPointerException; setFilter has the same precondition.
		this.adapter.notifyDataSetChanged();
	}

	public final void setItemsWithContext(final Context context, final List items) {
		
		this.items = items;
		this.adapter = new HistoryAllAdapter(this, context, items);
		
		if (this.listView != null) {
			this.listView.setAdapter(this.adapter);
		}
		
	}

	@Override
	public final void setFilter(final String filter) {
		
		this.adapter.getFilter().filter(filter);
		
	}

	public final void updateItems(final List items) {
		
		// Fails fast when detached, since a new adapter would be built from getActivity().
		if (getActivity() == null) {
			throw new NullPointerException();
		}
		
		this.items = items;

		// An existing adapter is only notified of the new items rather than rebuilt.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter = new HistoryAllAdapter(this, getActivity());
			if (this.listView != null) {
				this.listView.setAdapter(this.adapter);
			}
		}
		
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_history_list, container, false);
		
		this.listView = (ListView) view.findViewById(R.id.fhc_list);
		this.listView.setEmptyView(view.findViewById(R.id.fhc_text));

		if (this.adapter != null) {
			this.listView.setAdapter(this.adapter);
		}

		return view;
		
	}

	@Override
	public final void onResume() {
		
		super.onResume();
		
		try {
			// Any exception here, including a ClassCastException when the host is not a
			// HistoryContainerActivity, is printed and ignored.
			if (this.items == null || this.items.isEmpty()) {
				((HistoryContainerActivity) getActivity()).dispatchData();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
	}
}
