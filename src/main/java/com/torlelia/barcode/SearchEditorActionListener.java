/*
 * Handles the keyboard's search action in the history screen's search field. It hides the soft
 * keyboard, then either shows a toast asking for at least minSearchLength characters or passes the
 * trimmed query to HistoryContainerActivity.applySearch.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final HistoryContainerActivity activity;

    SearchEditorActionListener(final HistoryContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // Any other editor action returns false, leaving it to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final InputMethodManager imm = ((InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            // The keyboard is hidden through the header's search input window token rather than
            // through v.
            imm.hideSoftInputFromWindow(((TorleliaHeaderComponent) activity
                    .findViewById(R.id.hiscon_header)).searchInput
                    .getWindowToken(),
                    0);
            // Length is counted after trimming: with a minimum of 3, the input "  ab " counts as 2
            // and is rejected.
            if (v.getText().toString().trim().length() < HistoryContainerActivity.minSearchLength) {
                // The message is the header_search_toast string, a space, then the minimum length.
                final Toast toast = Toast.makeText(activity.getApplicationContext(),
                        new StringBuilder(String.valueOf(activity
                                .getString(R.string.header_search_toast)))
                        .append(" ").append(HistoryContainerActivity.minSearchLength).toString(),
                        Toast.LENGTH_LONG);
                // Where a text toast still has a view (before targetSdk 30), it is a LinearLayout
                // whose first child is the text, and the text is centred.
                final LinearLayout toastLayout = (LinearLayout) toast
                        .getView();
                if (toastLayout != null) {
                    final TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                toast.show();
            } else {
                // The query is trimmed here as well, so applySearch never gets leading or trailing
                // spaces.
                activity.applySearch(v.getText().toString()
                        .trim());
            }
            // The action counts as handled whether the query ran or was rejected.
            handled = true;
        }
        return handled;
    }
}
