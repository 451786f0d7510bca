package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.R;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileSession;

final class CouponCardSideBDeleteListener implements View.OnClickListener {

	final CouponCardSideB owner;
	
	CouponCardSideBDeleteListener(CouponCardSideB owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		long result = owner.dataStore.deleteResult(owner.coupon);
		// Cleanup runs only when deleteResult returns a positive count. Otherwise the click has no
		// visible effect.
		if (result > 0) {
			ProfileSession.selectedItemDeleted = true;
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.coupon_card_side_b_item_deleted), Toast.LENGTH_LONG).show();
			
			// Both cached images for the coupon are removed, e.g. timestamp 42 gives "code_42" and
			// "coupon_42".
			ImageFileCache.deleteImage(owner.context.getExternalFilesDir(null), "code_"+owner.coupon.getTimestamp());
			ImageFileCache.deleteImage(owner.context.getExternalFilesDir(null), "coupon_"+owner.coupon.getTimestamp());
			
			// owner.context must be an Activity. CaptureActivity restarts itself, and any other
			// activity returns result code 3355448 and finishes.
			if (owner.context.getClass().equals(CaptureActivity.class)) {
				((CaptureActivity) owner.context).restartWithIntent();
			} else {
				((Activity) owner.context).setResult(3355448);
				((Activity) owner.context).finish();
			}
			
		}
	}
}
