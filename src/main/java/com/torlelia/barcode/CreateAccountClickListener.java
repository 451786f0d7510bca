/*
 * Sends a tap on the tutorial's create-account button to the sign-up screen of the hosting
 * TutorialActivity. If the fragment is in another activity, or in none, the check fails and the
 * tap does nothing.
 */
package com.torlelia.barcode;

import android.view.View;

final class CreateAccountClickListener implements View.OnClickListener {
    final TutorialPage5Fragment fragment;

    CreateAccountClickListener(TutorialPage5Fragment tutorialPage5Fragment) {
        fragment = tutorialPage5Fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) fragment.getActivity()).openSignUp();
        }
    }
}
