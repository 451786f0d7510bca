/*
 * On click, asks the HistoryAdapter's history to select this business card, passing its timestamp,
 * the same value other listeners save as ID_CODE_FOR_DISPLAY.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.result.BizCardResult;

final class BizCardMapClickListener implements View.OnClickListener {
	private final BizCardResult result;
	
	final HistoryAdapter adapter;

	BizCardMapClickListener(final HistoryAdapter adapter, final BizCardResult result) {
		
		this.adapter = adapter;
        this.result = result;
    }

	@Override
	public final void onClick(final View view) {
		
		adapter.history.selectItem(result.getTimestamp());
		
	}
}
