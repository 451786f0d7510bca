/*
 * Opens BizCardActivity for a business card tapped in the all-items history list. Before the
 * start, the card is put in AppState.selectedResult and in the host HistoryContainerActivity's
 * selectedItem, and its timestamp is saved under ID_CODE_FOR_DISPLAY through DbManager.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

final class BizCardClickListener implements View.OnClickListener {
	private final BizCardViewHolder holder;

	final HistoryAllAdapter adapter;

	BizCardClickListener(final HistoryAllAdapter adapter, final BizCardViewHolder holder) {
		
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View view) {
		
		final Intent intent = new Intent(this.adapter.fragment.getActivity(), BizCardActivity.class);
		intent.setAction("HISTORY");
		AppState.selectedResult = this.holder.bizCard;
		((HistoryContainerActivity) this.adapter.fragment.getActivity()).selectedItem = this.holder.bizCard;
		DbManager.getInstance(this.adapter.fragment.getActivity()).saveGlobalVar(
				new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(this.holder.bizCard.getTimestamp())));
		
		// Started from the fragment, so the result returns to the fragment with request code 0.
		this.adapter.fragment.startActivityForResult(intent, 0);
		
	}
}
