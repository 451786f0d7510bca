package com.torlelia.barcode;

import android.view.View;

final class BizCardInvalidateListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardInvalidateListener(BizCardActivity bizcardactivity) {
        activity = bizcardactivity;
    }

    @Override
    public final void onClick(View view) {
        // Side C is hidden and redrawn before the same accessor the update button calls.
        activity.sideCLayout.setVisibility(8);
        activity.sideCLayout.invalidate();
        BizCardActivity.startFlipAnimation(activity);
    }
}
