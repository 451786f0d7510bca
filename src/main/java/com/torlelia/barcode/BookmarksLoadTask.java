/*
 * Reads the title and url columns from the browser bookmarks provider on a background thread and
 * fills the owning BookmarksFragment's titles and urls lists. Then, on the UI thread, it shows the
 * titles in the fragment's list. doInBackground only fills the lists, and onPostExecute builds the
 * adapter from an array copied out of titles, so the lists are complete before the adapter is
 * made.
 */
package com.torlelia.barcode;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Browser;
import android.widget.ArrayAdapter;
import android.widget.ListView;

final class BookmarksLoadTask extends AsyncTask {
    final BookmarksFragment fragment;

    BookmarksLoadTask(BookmarksFragment bookmarksfragment) {
        fragment = bookmarksfragment;
    }

    private Void loadBookmarks() {
        String projection[] = new String[2];
        projection[0] = "title";
        projection[1] = "url";
        Cursor cursor = fragment.getActivity().getContentResolver().query(Browser.BOOKMARKS_URI, projection, null, null, null);
        // Without a bookmarks provider there is no cursor, and the list stays empty.
        if (cursor == null) {
            return null;
        }
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and urls stays empty.
        cursor.moveToFirst();
        int titleColumn = cursor.getColumnIndex("title");
        int urlColumn = cursor.getColumnIndex("url");
        fragment.urls.clear();
        // Each row appends one title and one URL, which keeps the two lists aligned by index for
        // the click lookup.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            fragment.titles.add(cursor.getString(titleColumn));
            fragment.urls.add(cursor.getString(urlColumn));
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
        // With no URLs read, no adapter is set and the list keeps its default empty state.
        if (!fragment.urls.isEmpty()) {
            try {
                // Any exception while building or styling the list is printed, and the list is
                // left as it was.
                fragment.setListAdapter(new ArrayAdapter(fragment.getActivity(), R.layout.list_item, (String[]) fragment.titles.toArray(new String[0])));
                ListView lv = fragment.getListView();
                lv.setDivider(fragment.getResources().getDrawable(R.drawable.divider));
                lv.setTextFilterEnabled(true);
                // The custom selector is applied only on API level 14 and later.
                if (Build.VERSION.SDK_INT >= 14) {
                    lv.setSelector(R.drawable.list_item_selector);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
