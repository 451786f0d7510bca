/*
 * Lists the device's browser bookmarks on a page of the app and turns the chosen bookmark's URL
 * into a barcode. When the activity is created, a BookmarksLoadTask fills the titles and urls
 * lists in the background and then installs the adapter. A click maps the row back to its URL and
 * starts BarcodeGenerator with that URL as both its content and its title.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlelia.barcode.customviews.PageController;

import java.util.ArrayList;
import java.util.List;

public final class BookmarksFragment extends ListFragment implements PageController {
    /**
     * Titles shown in the list; index i holds the title whose URL is at index i of urls.
     */
    List titles;
    List urls = new ArrayList();

    public BookmarksFragment() {
        titles = new ArrayList();
    }

    @Override
    public final int getIconResId() {
        return R.drawable.bookmarks_dark;
    }

    @Override
    public final int getTitleResId() {
        return R.string.bookmarks;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        try {
            // Loading starts only while titles is empty, so a later onActivityCreated call after a
            // successful load does not append the bookmarks a second time.
            if (titles.isEmpty()) {
                (new BookmarksLoadTask(this)).execute(new Void[0]);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return super.onCreateView(layoutinflater, viewgroup, bundle);
    }

    @Override
    public final void onListItemClick(ListView listview, View view, int i, long l) {
        super.onListItemClick(listview, view, i, l);
        // urls and titles are filled in the same order. A filtered list shows only some titles, so
        // the clicked title is looked up; otherwise the clicked position picks the matching URL.
        String url = (String) urls.get(listview.hasTextFilter() ? titles.indexOf(listview.getItemAtPosition(i)) : i);
        Intent intent = new Intent(getActivity(), BarcodeGenerator.class);
        intent.putExtra("content", url);
        intent.putExtra("appTitle", url);
        startActivityForResult(intent, 0);
    }

    /**
     * reset and setFilter do nothing here; filtering comes from the list view's own text filter,
     * which the load task switches on.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final void setFilter(String filter) {
    }
}
