/*
 * Reload button handler that reruns BizCardLoadTask for the card the activity currently shows.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.bizcard.BizCardLoadTask;
import com.torlelia.barcode.result.BizCardResult;

final class BizCardReloadListener implements View.OnClickListener {
    final BizCardActivity activity;

    BizCardReloadListener(BizCardActivity activity) {
        this.activity = activity;
    }

    /**
     * Each click starts a new task with the activity's current card, sides, database and action.
     */
    @Override
    public final void onClick(View view) {
        // The cast requires activity.card to be a BizCardResult; a coupon card would throw here
        // before the task starts.
        new BizCardLoadTask((BizCardResult) activity.card, activity.sideA, activity.sideB, activity.database, activity, activity.action).execute();
    }
}
