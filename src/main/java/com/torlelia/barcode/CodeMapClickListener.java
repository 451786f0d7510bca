/*
 * Opens HistoryMapActivity for a result from the all-items list, passing the result's timestamp as
 * the code_to_open extra.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.result.ParsedResult;

final class CodeMapClickListener implements View.OnClickListener {
	private final ParsedResult result;
	
	final HistoryAllAdapter adapter;

	CodeMapClickListener(final HistoryAllAdapter adapter, final ParsedResult result) {
		
		this.adapter = adapter;
        this.result = result;
    }

	@Override
	public final void onClick(final View view) {
		
		final Intent intent = new Intent(this.adapter.fragment.getActivity(), HistoryMapActivity.class);
		intent.putExtra("code_to_open", this.result.getTimestamp());
		// Started from the hosting activity, not the fragment, so the result with request code 0
		// goes to the activity.
		adapter.fragment.getActivity().startActivityForResult(intent, 0);
		
	}
}
