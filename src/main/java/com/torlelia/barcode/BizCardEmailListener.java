/*
 * When clicked, shares the card shown by the business card activity by mail, after reporting a
 * statistics event with the codes "4" and "5".
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.bizcard.BizCardSharing;
import com.torlelia.barcode.bizcard.SharingChannel;
import com.torlelia.barcode.result.BizCardResult;

final class BizCardEmailListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardEmailListener(BizCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BizCardActivity.sendStatistics(activity, "4", "5");
        // The activity's card is cast to BizCardResult, the type the sharing helper takes.
        new BizCardSharing().share(activity, (BizCardResult) activity.card, SharingChannel.MAIL);
    }
}
