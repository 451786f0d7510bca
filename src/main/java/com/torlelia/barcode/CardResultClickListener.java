/*
 * Opens ResultCardActivity with the HISTORY action for a code item tapped in a HistoryAdapter
 * list. It sets AppState.selectedResult to the holder's item and saves that item's timestamp under
 * ID_CODE_FOR_DISPLAY before starting the activity.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

final class CardResultClickListener implements View.OnClickListener {
	private final CodeItemHolder holder;

	final HistoryAdapter adapter;

	CardResultClickListener(final HistoryAdapter adapter, final CodeItemHolder holder) {

		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View view) {

		final Intent intent = new Intent(this.adapter.history.getApplicationContext(), ResultCardActivity.class);

		intent.setAction("HISTORY");
		AppState.selectedResult = this.holder.item;
		DbManager.getInstance(this.adapter.history.getApplicationContext()).saveGlobalVar(
				new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(this.holder.item.getTimestamp())));

		// savedPosition is passed as the request code and returns with the result.
		this.adapter.history.startActivityForResult(intent, this.adapter.history.savedPosition);

	}
}
