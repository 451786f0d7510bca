/*
 * Click handler that looks up its views by id in the activity on every click, so the activity's
 * layout must contain both ids.
 */
package com.torlelia.barcode;

import android.view.View;

final class BizCardShowMaskListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardShowMaskListener(BizCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.findViewById(R.id.biz_card_mask).setVisibility(View.VISIBLE);
        // Shows the mask, then simulates a tap on the sliding handle so its own click handling
        // runs.
        activity.findViewById(R.id.biz_card_sliding_handle).performClick();
    }
}
