/*
 * Opens the login screen of the hosting TutorialActivity when the tutorial's own sign-in button is
 * tapped; outside a TutorialActivity the click is ignored.
 */
package com.torlelia.barcode;

import android.view.View;

final class TorleliaSignInClickListener implements View.OnClickListener {
    final TutorialPage5Fragment fragment;

    TorleliaSignInClickListener(TutorialPage5Fragment tutorialPage5Fragment) {
        fragment = tutorialPage5Fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) fragment.getActivity()).openLogin();
        }
    }
}
