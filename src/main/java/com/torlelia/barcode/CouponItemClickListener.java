/*
 * Opens ResultCardActivity in history mode for one coupon row. Before starting it, the coupon is
 * published as AppState.selectedResult, the row's item as the history activity's selectedItem, and
 * the coupon's timestamp, as text, as a global database variable.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.result.CouponResult;

final class CouponItemClickListener implements View.OnClickListener {

    private final CouponResult  coupon;
    final CouponListAdapter     adapter;
    private final HistoryRowHolder holder;

    CouponItemClickListener(final CouponListAdapter adapter, final CouponResult coupon,
            final HistoryRowHolder holder) {
        this.adapter = adapter;
        this.coupon = coupon;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        final Intent showContentIntent = new Intent(adapter.fragment
                .getActivity(), ResultCardActivity.class);
        showContentIntent.setAction("HISTORY");
        // The coupon captured here and holder.item read below are the same object, because the
        // adapter sets holder.item and attaches a new listener with that coupon on every bind.
        AppState.selectedResult = coupon;
        ((HistoryContainerActivity) adapter.fragment.getActivity()).selectedItem =
                holder.item;
        DbManager.getInstance(adapter.fragment.getActivity())
        .saveGlobalVar(
                new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY,
                        String.valueOf(coupon.getTimestamp())));
        // Started from the fragment, so the result returns to the fragment's onActivityResult.
        adapter.fragment.startActivityForResult(showContentIntent,
                0);
    }
}
