/*
 * Loads browser bookmarks for the BookmarksBarcode activity in the background and then shows them
 * as a filterable list. URLs go straight into the activity's bookmarks list, while titles collect
 * in this task's own list and reach the activity only when URLs were found. In either case the
 * activity's loading dialog is dismissed at the end, so that dialog must already exist when the
 * task finishes.
 */
package com.torlelia.barcode;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Browser;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

final class LoadBookmarksTask extends AsyncTask {
    final BookmarksBarcode activity;
    /**
     * The titles stay with the task until onPostExecute, so the activity's titles field is
     * replaced in one step rather than growing row by row.
     */
    List titles = new ArrayList();

    LoadBookmarksTask(BookmarksBarcode bookmarksbarcode) {
        activity = bookmarksbarcode;
    }

    private Void loadBookmarks() {
        String projection[] = new String[2];
        projection[0] = "title";
        projection[1] = "url";
        Cursor cursor = activity.getContentResolver().query(Browser.BOOKMARKS_URI, projection, null, null, null);
        // Without a bookmarks provider there is no cursor, and no bookmarks are shown.
        if (cursor == null) {
            return null;
        }
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so no rows are
        // added.
        cursor.moveToFirst();
        int titleColumn = cursor.getColumnIndex("title");
        int urlColumn = cursor.getColumnIndex("url");
        activity.bookmarks.clear();
        // Each row appends one title here and one URL to activity.bookmarks, so index i in both
        // refers to the same bookmark.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            titles.add(cursor.getString(titleColumn));
            activity.bookmarks.add(cursor.getString(urlColumn));
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object args[]) {
        return loadBookmarks();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        // With no URLs stored, a short toast takes the place of the list and the activity's titles
        // are left untouched.
        if (activity.bookmarks.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), "No bookmarks", Toast.LENGTH_SHORT).show();
        } else {
            activity.titles = titles;
            activity.setListAdapter(new ArrayAdapter(activity.getApplicationContext(), R.layout.list_item, (String[]) titles.toArray(new String[0])));
            ListView lv = activity.getListView();
            lv.setDivider(activity.getResources().getDrawable(R.drawable.divider));
            lv.setTextFilterEnabled(true);
            if (Build.VERSION.SDK_INT >= 14) {
                lv.setSelector(R.drawable.list_item_selector);
            }
        }
        // This runs after both branches, so the dialog closes whether or not bookmarks were found.
        activity.loadingDialog.dismiss();
    }
}
