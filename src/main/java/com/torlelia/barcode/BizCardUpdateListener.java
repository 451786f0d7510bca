package com.torlelia.barcode;

import android.view.View;

final class BizCardUpdateListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardUpdateListener(BizCardActivity bizcardactivity) {
        activity = bizcardactivity;
    }

    @Override
    public final void onClick(View view) {
        // The same accessor is called by BizCardInvalidateListener after hiding side C.
        BizCardActivity.startFlipAnimation(activity);
    }
}
