/*
 * Opens ResultCardActivity with the HISTORY action for a coupon tapped in the all-items list.
 * Before starting, it sets AppState.selectedResult, the host HistoryContainerActivity's
 * selectedItem and the stored ID_CODE_FOR_DISPLAY timestamp, then starts from the fragment with
 * request code 0.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.result.CouponResult;

final class CouponClickListener implements View.OnClickListener {
	private final CouponResult coupon;
	private final CouponViewHolder couponHolder;

	final HistoryAllAdapter adapter;	
	
	CouponClickListener(final HistoryAllAdapter adapter, final CouponResult coupon, final CouponViewHolder holder) {
		
		this.adapter = adapter;
		this.coupon = coupon;
		this.couponHolder = holder;
	}

	@Override
	public final void onClick(final View view) {
		
		final Intent intent = new Intent(this.adapter.fragment.getActivity(), ResultCardActivity.class);
		intent.setAction("HISTORY");
		// AppState and the stored timestamp use the constructor's coupon, while selectedItem on
		// the next line reads the holder's coupon.
		AppState.selectedResult = coupon;
		((HistoryContainerActivity) this.adapter.fragment.getActivity()).selectedItem = this.couponHolder.coupon;
		DbManager.getInstance(this.adapter.fragment.getActivity()).saveGlobalVar(
				new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(this.coupon.getTimestamp())));
		this.adapter.fragment.startActivityForResult(intent, 0);
		
	}
}
