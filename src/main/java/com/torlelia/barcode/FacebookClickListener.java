/*
 * Starts the Facebook connection of the hosting TutorialActivity when the tutorial's Facebook
 * button is tapped. If the fragment is hosted elsewhere or detached, the check fails and nothing
 * happens.
 */
package com.torlelia.barcode;

import android.view.View;

final class FacebookClickListener implements View.OnClickListener {
    final TutorialPage5Fragment fragment;

    FacebookClickListener(TutorialPage5Fragment tutorialPage5Fragment) {
        fragment = tutorialPage5Fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) fragment.getActivity()).connectFacebook();
        }
    }
}
