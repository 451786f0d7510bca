/*
 * Click handler that starts the card flip at once, without changing side C first.
 */
package com.torlelia.barcode;

import android.view.View;

final class BizCardTurnListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardTurnListener(BizCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The done button on side B turns the card the same way, after hiding side C.
        BizCardActivity.startFlipAnimation(activity);
    }
}
