/*
 * Hides the business card overlay mask when clicked, then clicks the sliding handle in code so
 * that the handle's own listener runs as if the user had tapped it.
 */
package com.torlelia.barcode;

import android.view.View;

final class BizCardHideMaskListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardHideMaskListener(BizCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.findViewById(R.id.biz_card_mask).setVisibility(View.GONE);
        activity.findViewById(R.id.biz_card_sliding_handle).performClick();
    }
}
