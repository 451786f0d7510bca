/*
 * Opens BizCardActivity in history mode for the card a contact row holds. Before starting it, the
 * card is published three ways: as AppState.selectedResult, as the history activity's
 * selectedItem, and as a global database variable holding the card's timestamp as text.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

final class ContactItemClickListener implements View.OnClickListener {

    private final ContactViewHolder holder;
    final ContactListAdapter        adapter;

    ContactItemClickListener(final ContactListAdapter adapter, final ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }


    @Override
    public final void onClick(final View view) {
        final Intent showContentIntent = new Intent(adapter.fragment.getActivity(), BizCardActivity.class);
        showContentIntent.setAction("HISTORY");
        // Reads holder.bizCard at click time, and the adapter resets that field on every bind, so
        // a recycled row opens the card it currently shows.
        AppState.selectedResult = holder.bizCard;
        ((HistoryContainerActivity) adapter.fragment.getActivity()).selectedItem = holder.bizCard;
        DbManager.getInstance(adapter.fragment.getActivity())
        .saveGlobalVar(new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY,
                String.valueOf(holder.bizCard.getTimestamp())));
        // Started from the fragment, so the result returns to the fragment's onActivityResult.
        adapter.fragment.startActivityForResult(showContentIntent, 0);
    }
}
