/*
 * Watches text edits on the change-password screen and clears all four compound drawables of the
 * activity's confirm password field on each change. The field is read through the activity, so it
 * must be set before any edit reaches the watcher.
 */
package com.torlelia.barcode;

import android.text.Editable;
import android.text.TextWatcher;

final class MissingConfirmPasswordWatcher implements TextWatcher {
    final ChangePasswordActivity activity;

    MissingConfirmPasswordWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // Any edit to the watched field removes every compound drawable from the confirm password
        // field, the field it is attached to.
        this.activity.confirmPasswordField
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
