/*
 * Clears the error icon that CheckUsernameTask puts on the username field as soon as its text
 * changes; the before and after callbacks do nothing.
 */
package com.torlelia.barcode;

import android.text.Editable;
import android.text.TextWatcher;

final class UsernameTextWatcher implements TextWatcher {

      final CheckUsernameTask task;

        UsernameTextWatcher(CheckUsernameTask task) {
        	this.task = task;
        }

        public final void afterTextChanged(Editable s) {
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        	task.activity.usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
