/*
 * Opens ResultCardActivity with the HISTORY action for a coupon tapped in a HistoryAdapter list.
 * The coupon goes into AppState.selectedResult and its timestamp is saved under
 * ID_CODE_FOR_DISPLAY before the start.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.result.CouponResult;

final class CouponResultClickListener implements View.OnClickListener {
	private final CouponResult coupon;

	final HistoryAdapter adapter;	

	CouponResultClickListener(final HistoryAdapter adapter, final CouponResult coupon) {
		
		this.adapter = adapter;
		this.coupon = coupon;
	}

	@Override
	public final void onClick(final View view) {
		
		final Intent intent = new Intent(adapter.history.getApplicationContext(), ResultCardActivity.class);

		intent.setAction("HISTORY");
		AppState.selectedResult = this.coupon;
		DbManager.getInstance(adapter.history.getApplicationContext()).saveGlobalVar(
				new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(this.coupon.getTimestamp())));
		
		// The history's savedPosition is the request code, so it comes back with the result.
		adapter.history.startActivityForResult(intent, adapter.history.savedPosition);
		
	}
}
