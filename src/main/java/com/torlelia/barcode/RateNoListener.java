/*
 * Closes the dialog it is attached to and writes nothing, unlike the Yes listener, which stores a
 * global variable before leaving the prompt.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class RateNoListener
    implements android.content.DialogInterface.OnClickListener
{

    RateNoListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only closes the dialog; the stored activity reference is not used.
        dialog.dismiss();
    }

    final CaptureActivity activity;
}
