/*
 * Click handler that hides the activity's side C layout and then runs the same card flip as the
 * turn button, working on views held directly in the activity's fields.
 */
package com.torlelia.barcode;

import android.view.View;

final class BizCardDoneListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardDoneListener(BizCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Side C is hidden and redrawn before the card turns, as the turn button does.
        activity.sideCLayout.setVisibility(View.GONE);
        activity.sideCLayout.invalidate();
        BizCardActivity.startFlipAnimation(activity);
    }
}
