/*
 * HistoryAllAdapter makes this listener only for cards with a valid location. On click it starts
 * HistoryMapActivity from the fragment's activity and names the stored card by its timestamp.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.result.BizCardResult;

/**
 * Opens the history map for this card and passes its timestamp as "code_to_open".
 */
final class HistoryAllBizCardMapClickListener implements View.OnClickListener {
	/**
	 * Fixed at construction; only its timestamp is read, at click time.
	 */
	private final BizCardResult result;
	
	final HistoryAllAdapter adapter;

	HistoryAllBizCardMapClickListener(final HistoryAllAdapter adapter, final BizCardResult result) {
		
		this.adapter = adapter;
        this.result = result;
    }

	@Override
	public final void onClick(final View view) {
		
		// The fragment must still be attached when clicked, since getActivity() supplies both the
		// context and the starter.
		final Intent intent = new Intent(adapter.fragment.getActivity(), HistoryMapActivity.class);
		intent.putExtra("code_to_open", this.result.getTimestamp());
		// Started from the activity with request code 0, so any result goes to the activity.
		adapter.fragment.getActivity().startActivityForResult(intent, 0);
		
	}
}
