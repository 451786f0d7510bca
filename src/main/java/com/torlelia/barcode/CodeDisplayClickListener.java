/*
 * Selects the tapped result in the HistoryAdapter's history by its timestamp; unlike the
 * card-opening listeners it starts no activity and writes no shared state.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.result.ParsedResult;

final class CodeDisplayClickListener implements View.OnClickListener {
	private final ParsedResult result;
	
	final HistoryAdapter adapter;

	CodeDisplayClickListener(final HistoryAdapter adapter, final ParsedResult result) {
		
		this.adapter = adapter;
        this.result = result;
    }

	@Override
	public final void onClick(final View view) {
		
		adapter.history.selectItem(this.result.getTimestamp());
		
	}
}
