/*
 * Leaves the tutorial for the barcode capture screen by starting CaptureActivity and finishing the
 * tutorial, so pressing back from capture does not return to it.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

final class TutorialStartListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialStartListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
