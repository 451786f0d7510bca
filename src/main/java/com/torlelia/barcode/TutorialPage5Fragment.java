/*
 * Builds the last tutorial page, which shows either a sign-up panel or a logged-in greeting.
 * onCreateView first checks the shared ProfileSession, then falls back to a user stored by
 * DbManager and copies that user into the session so later screens also see a login. Only when
 * both are absent are the sign-up buttons wired to their listeners. Both panels come from the same
 * layout and are switched by visibility.
 */
package com.torlelia.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;

public final class TutorialPage5Fragment extends TutorialPageFragment {
    /**
     * Shows the logged-in panel and adds the first name to the greeting, or the username when the
     * first name is null or empty; with neither, the greeting stays as laid out.
     */
    private void showLoggedIn(View view) {
        view.findViewById(R.id.tp5_signup_container).setVisibility(View.GONE);
        view.findViewById(R.id.tp5_loged_in_container).setVisibility(View.VISIBLE);
        if (ProfileSession.getInstance().getProfile() != null) {
            // For example, a profile with first name "" and username "u1" gets " u1" appended to
            // the greeting text.
            if (ProfileSession.getInstance().getProfile().getFirstName() != null && !"".equals(ProfileSession.getInstance().getProfile().getFirstName())) {
                ((TextView) view.findViewById(R.id.tp5_user)).append(" " + ProfileSession.getInstance().getProfile().getFirstName());
            } else if (ProfileSession.getInstance().getProfile().getUsername() != null && !"".equals(ProfileSession.getInstance().getProfile().getUsername())) {
                ((TextView) view.findViewById(R.id.tp5_user)).append(" " + ProfileSession.getInstance().getProfile().getUsername());
            }
        }
        // The start button is wired in every logged-in case, including when no name was found.
        view.findViewById(R.id.tp5_start).setOnClickListener(new StartClickListener(this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // This page inflates its own fixed layout and ignores the layoutId held by
        // TutorialPageFragment.
        View view = layoutinflater.inflate(R.layout.tutorial_page_5_signup, viewgroup, false);
        // A login already happened in this session.
        if (ProfileSession.getInstance().isLoggedIn()) {
            showLoggedIn(view);
        } else {
            ProfileData profile = DbManager.getInstance(getActivity()).getLoginUser();
            if (profile != null) {
                // The session is filled before showLoggedIn, because the greeting reads the
                // profile from the session.
                ProfileSession.getInstance().setProfile(profile);
                ProfileSession.getInstance().setLoggedIn(true);
                showLoggedIn(view);
            } else {
                view.findViewById(R.id.tp5_signup_container).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tp5_loged_in_container).setVisibility(View.GONE);
                view.findViewById(R.id.tp5_btnCreate).setOnClickListener(new CreateAccountClickListener(this));
                view.findViewById(R.id.tp5_btnLater).setOnClickListener(new LaterClickListener(this));
                view.findViewById(R.id.tp5_torlelia).setOnClickListener(new TorleliaSignInClickListener(this));
                view.findViewById(R.id.tp5_facebook).setOnClickListener(new FacebookClickListener(this));
                view.findViewById(R.id.tp5_google).setOnClickListener(new GoogleClickListener(this));
            }
        }
        return view;
    }
}
