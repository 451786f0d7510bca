/*
 * Moves the user on to capture through the hosting TutorialActivity when "later" is tapped on the
 * sign-up page; StartClickListener makes the same openCapture call.
 */
package com.torlelia.barcode;

import android.view.View;

final class LaterClickListener implements View.OnClickListener {
    final TutorialPage5Fragment fragment;

    LaterClickListener(TutorialPage5Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) fragment.getActivity()).openCapture();
        }
    }
}
