package com.torlelia.barcode;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays and handles clicks on list of saved bookmarks
 */
public class BookmarksBarcode extends ListActivity {

    /**
     * Items are cast to String on click, so the list must only ever hold strings.
     */
    List bookmarks = new ArrayList();

    /**
     * The titles shown, in the same order as bookmarks, handed on by the load task.
     */
    List titles = new ArrayList();

    ProgressDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Result 7226 is forwarded and this activity finishes, so the chain of activities closes
        // back in turn.
        if (resultCode == 7226) {
            setResult(7226);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new ProgressDialog( this );
        loadingDialog.setMessage( getString(R.string.bookmarks_loading) );
        loadingDialog.setIndeterminate( true );
        // The dialog cannot be cancelled, so the list is not usable until loading dismisses it.
        loadingDialog.setCancelable( false );
        loadingDialog.show();

        new LoadBookmarksTask(this).execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Unfiltered, the position indexes bookmarks directly, so the displayed order must match
        // this list. A filtered list shows only some titles, so the clicked title is looked up.
        String title = (String) bookmarks.get(l.hasTextFilter() ? titles.indexOf(l.getItemAtPosition(position)) : position);

        Intent intent = new Intent(BookmarksBarcode.this, BarcodeGenerator.class);
        intent.putExtra("content", title);
        intent.putExtra("appTitle", title);
        startActivityForResult(intent, 0);
    }

}
