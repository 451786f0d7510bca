/*
 * Changes the password in the background using the activity's newPassword. On success it returns
 * result code 9622 to the activity's caller and closes the activity.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.os.AsyncTask;

import com.torlelia.barcode.profile.PasswordAction;
import com.torlelia.barcode.profile.PasswordProcessor;

final class PasswordChangeTask extends AsyncTask<Object, Integer, Object> {

    final ChangePasswordActivity activity;

    PasswordChangeTask(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    PasswordProcessor passwordTask;

    @Override
    protected final Object doInBackground(Object... params) {

        passwordTask = new PasswordProcessor(PasswordAction.CHANGE_PASSWORD,
                activity.newPassword);
        passwordTask.execute();

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // If the change fails, this task sets no result and leaves the activity open.
        if (this.passwordTask.isSuccess()) {
            Intent intent = new Intent();
            this.activity.setResult(9622,
                    intent);

            activity.finish();
        }
    }
}
