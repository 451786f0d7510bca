/*
 * Tab screen with a list tab (History) and a map tab (HistoryMapActivity). History.selectItem
 * records a pending item in the static fields and calls showMapTab to switch tabs. When a child
 * finishes with 8445533, this screen sets the ProfileSession reload flags for both tabs. A 7226
 * result finishes the screen only for request code 6227.
 */
package com.torlelia.barcode;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.customviews.TabBuilder;
import com.torlelia.barcode.customviews.TabPosition;
import com.torlelia.barcode.customviews.TextTabBuilder;
import com.torlelia.barcode.profile.ProfileSession;

/**
 * The Class HistoryFavoritesScreen.
 */
public class HistoryFavoritesScreen extends TabActivity {

	/** The tab host. */
	TabHost tabHost;
	
	/** The header. */
	private TorleliaHeaderComponent header;
	
	/**
	 * Set by History.selectItem just before it switches to the map tab; they are static so they
	 * can be read without a reference to this activity.
	 */
	public static boolean hasPendingSelection=false;
	public static long pendingItemId=-1;
	
	/**
	 * Show map tab.
	 */
	public final void showMapTab(){
		// Index 1 is the map tab, the second tab added in onCreate.
		tabHost.setCurrentTab(1);
	}
	 

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the request code and the result code must match; unlike the other screens, no
		// result is passed on before finishing.
		if(requestCode == 6227 && resultCode == 7226)
		{
			finish();
		}
		
		if(resultCode == 8445533)
		{
			// History.onResume reloads its list once when it sees reloadHistory set.
			ProfileSession.reloadHistory = true; 
			ProfileSession.reloadHistoryMap = true;
		}
	}
	
	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        (new AppPreferences(this)).saveScanActivity(2);
        
        setContentView(R.layout.history_fav);
        
        header = (TorleliaHeaderComponent) findViewById(R.id.histfav_header);
        header.titleText.setText(getString(R.string.history_title));
        header.showHomeHeader();
        header.scanButton.setOnClickListener(new HistoryFavoritesCloseListener(this));

        tabHost = getTabHost();

        // Tabs are added in order, so index 0 is the list and index 1 the map that showMapTab
        // selects.
        TabBuilder tabBuilder = new TextTabBuilder(tabHost);
        Intent historyIntent = new Intent().setClass(this, History.class);
        tabBuilder.addTab(getString(R.string.history_list), null, historyIntent, TabPosition.FIRST);
        Intent mapIntent = new Intent().setClass(this, HistoryMapActivity.class);
        tabBuilder.addTab(getString(R.string.history_map), null, mapIntent, TabPosition.LAST);
        // The screen always opens on the list tab.
        tabHost.setCurrentTab(0);
    }
}
