/*
 * Goes on from the logged-in tutorial page to capture by calling openCapture on the hosting
 * TutorialActivity; if the fragment is detached or hosted elsewhere, the tap does nothing.
 */
package com.torlelia.barcode;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
    final TutorialPage5Fragment fragment;

    StartClickListener(TutorialPage5Fragment tutorialPage5Fragment) {
        fragment = tutorialPage5Fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) fragment.getActivity()).openCapture();
        }
    }
}
