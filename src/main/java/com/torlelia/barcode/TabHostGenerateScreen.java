/*
 * Generate screen: a header with a title and a scan button above a tab host whose four tabs each
 * host an activity for one barcode source (contacts, apps, bookmarks and plain text). Tabs are
 * added through IconTabBuilder in display order, and the first tab is selected. A child result of
 * 7226 for request 6227 closes the whole screen.
 */
package com.torlelia.barcode;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.torlelia.barcode.customviews.IconTabBuilder;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.customviews.TabBuilder;
import com.torlelia.barcode.customviews.TabPosition;

public class TabHostGenerateScreen extends TabActivity {

    private TorleliaHeaderComponent header;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result leaves the screen open.
        if (requestCode == 6227 && resultCode == 7226) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate_screen);
        header = (TorleliaHeaderComponent) findViewById(R.id.tab_generate_header);
        header.titleText.setText(getString(R.string.generate_title));
        // The header's scan button is handled by TabHostGenerateCancelListener, which receives
        // this activity.
        header.scanButton.setOnClickListener(new TabHostGenerateCancelListener(this));
        
        /* TabHost will have Tabs */
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        Intent intent;                   // Reusable Intent for each tab
        // The builder wraps the tab host. Each position argument marks the first tab, the two
        // middle tabs or the last tab, following the order of the addTab calls, so inserting a tab
        // means updating these positions.
        TabBuilder builder = new IconTabBuilder(tabHost);
        
        /* Initialize a Tab for each app and add to Tabhost */
        /* contacts tab */
        intent = new Intent().setClass(this, ContactsBarcode.class);
        builder.addTab(getString(R.string.contacts), res.getDrawable(R.drawable.contacts_dark), intent, TabPosition.FIRST);
        
        /* apps tab */
        intent = new Intent().setClass(this, ApplicationBarcode.class);
        builder.addTab(getString(R.string.apps), res.getDrawable(R.drawable.apps_dark), intent, TabPosition.IN_BETWEEN);

        /* bookmark tab */
        intent = new Intent().setClass(this, BookmarksBarcode.class);
        builder.addTab(getString(R.string.bookmarks), res.getDrawable(R.drawable.bookmarks_dark), intent, TabPosition.IN_BETWEEN);
        
        /* text tab */
        intent = new Intent().setClass(this, PlainTextBarcode.class);
        builder.addTab(getString(R.string.text), res.getDrawable(R.drawable.clipboard_dark), intent, TabPosition.LAST);
        
        // Index 0 is the contacts tab, the first one added.
        tabHost.setCurrentTab(0);
    }
}
