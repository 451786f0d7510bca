/*
 * Opens ResultCardActivity with the HISTORY action for a business card tapped in a HistoryAdapter
 * list. The card goes into AppState.selectedResult and its timestamp is saved under
 * ID_CODE_FOR_DISPLAY, both before the activity starts.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

final class BizCardItemClickListener implements View.OnClickListener {
	private final BizCardItemHolder holder;

	final HistoryAdapter adapter;

	BizCardItemClickListener(final HistoryAdapter adapter, final BizCardItemHolder holder) {
		
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View view) {
		
		final Intent intent = new Intent(adapter.history.getApplicationContext(), ResultCardActivity.class);
		
		intent.setAction("HISTORY");
		AppState.selectedResult = this.holder.item;
		DbManager.getInstance(adapter.history.getApplicationContext()).saveGlobalVar(
				new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(this.holder.item.getTimestamp())));
		
		// The history's savedPosition doubles as the request code, so that position comes back
		// with the result.
		adapter.history.startActivityForResult(intent, adapter.history.savedPosition);
		
	}
}
