package com.torlelia.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileSession;

import java.util.List;

/**
 * The Class History.
 */
public class History extends Activity {

	/** The list view. */
	private ListView listView;
	
	/** The history store. */
	private DbManager historyStore;
	
	/** The saved position. */
	int savedPosition;
	
	/** The items. */
	List items;

	/**
	 * Select item.
	 *
	 * @param val the val
	 */
	public final void selectItem(long val){
		// The selection is left in static fields of HistoryFavoritesScreen so it survives the tab
		// switch below. Nothing here clears them.
		HistoryFavoritesScreen.hasPendingSelection=true;
		HistoryFavoritesScreen.pendingItemId=val;
		
		
		((HistoryFavoritesScreen)getParent()).showMapTab();
	}
	
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 7226 is passed back unchanged and this tab closes.
		if(resultCode == 7226)
		{
			setResult(7226);
			finish();
		}
		else if(resultCode == 3355448 || resultCode == 8445533)
		{
			// Results 3355448 and 8445533 both reload every item from the store and rebuild the
			// adapter.
			items = historyStore.loadAllItems();
			listView.setAdapter(new HistoryAdapter(this, this));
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
        
        setContentView(R.layout.history);
        
        listView = (ListView)findViewById(R.id.historyList);
        
        historyStore = DbManager.getInstance(this);
						
        items = historyStore.loadAllItems();
        listView.setAdapter(new HistoryAdapter(this, this));
       
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// HistoryFavoritesScreen sets this flag on result 8445533. Clearing it after one reload
		// keeps later resumes from reloading again.
		if(ProfileSession.reloadHistory)
		{
			items = historyStore.loadAllItems();
		    listView.setAdapter(new HistoryAdapter(this, this));
		    ProfileSession.reloadHistory = false;
		}
		
		
	}
	
}
