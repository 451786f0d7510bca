/*
 * Opens ResultCardActivity with the HISTORY action for a code tapped in the all-items list. The
 * item is stored in the host HistoryContainerActivity's selectedItem and in
 * AppState.selectedResult, and its timestamp is saved under ID_CODE_FOR_DISPLAY; the start itself
 * is handed to the activity's startResultActivity. The fragment must sit in a
 * HistoryContainerActivity, or the casts fail.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

final class CodeItemClickListener implements View.OnClickListener {
	private final ResultViewHolder holder;

	final HistoryAllAdapter adapter;

	CodeItemClickListener(final HistoryAllAdapter adapter, final ResultViewHolder resultViewHolder) {

		this.adapter = adapter;		
		this.holder = resultViewHolder;
	}

	@Override
	public final void onClick(final View view) {

		final Intent intent = new Intent(this.adapter.fragment.getActivity(), ResultCardActivity.class);

		intent.setAction("HISTORY");
		((HistoryContainerActivity) this.adapter.fragment.getActivity()).selectedItem = this.holder.item;
		AppState.selectedResult = this.holder.item;
		DbManager.getInstance(this.adapter.fragment.getActivity()).saveGlobalVar(
				new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(this.holder.item.getTimestamp())));
		
		((HistoryContainerActivity) this.adapter.fragment.getActivity()).startResultActivity(intent);

	}
}
