/*
 * Click handler for side B of the coupon card; like the side A handler, every click passes the
 * stored CaptureActivity to startFlipAnimation, so both sides run the same flip.
 */
package com.torlelia.barcode;

import android.view.View;

final class CouponSideBTurnListener
    implements android.view.View.OnClickListener
{

    CouponSideBTurnListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Every click is delegated to the activity through startFlipAnimation.
        CaptureActivity.startFlipAnimation(activity);
    }

    final CaptureActivity activity;
}
