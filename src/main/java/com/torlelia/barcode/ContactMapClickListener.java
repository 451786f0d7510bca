/*
 * Opens HistoryMapActivity for one card, passing its timestamp as the "code_to_open" extra;
 * because the activity starts it, the result returns to the activity, not the fragment.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.result.BizCardResult;

final class ContactMapClickListener implements View.OnClickListener {

    private final BizCardResult bizCard;
    final ContactListAdapter    adapter;

    ContactMapClickListener(final ContactListAdapter adapter, final BizCardResult bizCard) {
        this.adapter = adapter;
        this.bizCard = bizCard;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(
                adapter.fragment.getActivity(),
                HistoryMapActivity.class);
        intent.putExtra("code_to_open",
                bizCard.getTimestamp());
        adapter.fragment.getActivity().startActivityForResult(
                intent, 0);
    }
}
