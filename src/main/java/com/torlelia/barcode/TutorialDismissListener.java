/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the stored
 * TutorialActivity is not used when handling the click.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class TutorialDismissListener implements DialogInterface.OnClickListener {
    final TutorialActivity activity;

    TutorialDismissListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
