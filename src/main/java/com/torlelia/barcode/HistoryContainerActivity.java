/*
 * Hosts the tabbed history pages. All saved results are loaded from DbManager into allItems, and
 * coupons and business cards are also copied into their own lists. Entries in listeners are reset,
 * filtered and sent data through these lists. Child results and ProfileSession flags change the
 * in-memory lists directly, and onResume then resets every listener.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.customviews.PageController;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class HistoryContainerActivity.
 */
public class HistoryContainerActivity extends FragmentActivity 
{
    
    /** The result code delete. */
    public static int RESULT_CODE_DELETE = 26337;
    
    /** The tab count. */
    public static int TAB_COUNT = 3;
    
    /** The extra codes for deleting. */
    public static String EXTRA_CODES_FOR_DELETING = "codes_for_deleting";
    
    /** The minimum search length. Shorter queries are rejected with a toast naming it. */
    public static int minSearchLength = 3;
    
    /** The history store. */
    private DbManager historyStore;
    
    /** The items. */
    List allItems;
    
    /** The coupons. */
    List coupons = new ArrayList();
    
    /** The contacts. */
    List contacts = new ArrayList();
    
    /** The selected item. */
    public ParsedResult selectedItem = null;
    
    /**
     * Every entry is cast to PageController in refreshListeners and applySearch, so anything added
     * here must implement it. dispatchData also checks each entry for specific fragment types.
     */
    List listeners = new ArrayList();
    
    /**
	 * Load items.
	 */
    private void loadItems()
    {
        // Gets the store only when needed, so loadItems also works if it runs before onCreate has
        // set it.
        if(historyStore == null)
        {
            historyStore = DbManager.getInstance(this);
        }
        
        // The sub-lists are cleared in place rather than replaced, so a list already returned by
        // getCoupons or getContacts keeps seeing the current contents.
        if(coupons != null)
        {
            coupons.clear();
        }
        else
        {
            coupons = new ArrayList();
        }
        
        if(contacts != null)
        {
            contacts.clear();
        }
        else
        {
            contacts = new ArrayList();
        }
        
        // Unlike the two sub-lists, allItems is reassigned to whatever the store returns.
        allItems = historyStore.loadAllItems();
        
        for (int i = 0; i < allItems.size(); i++) 
        {
            // Coupons and business cards also go to their own lists; any other result is kept only
            // in allItems.
            if (allItems.get(i) instanceof CouponResult) 
            {
                coupons.add(allItems.get(i));
            }
            else if(allItems.get(i) instanceof BizCardResult)
            {
                contacts.add(allItems.get(i));
            }
        }
    }
    
    /**
	 * Refresh listeners.
	 */
    private void refreshListeners(){
        
        // Resets every registered page, walking from the last entry to the first.
        for(int i = listeners.size() -1; i>=0; i--){
            ((PageController)listeners.get(i)).reset();
        }
    }
    
    /**
	 * Dispatch data.
	 */
    public final void dispatchData(){
        
        // Loads only when nothing is loaded yet. If the store reports no codes, the method returns
        // without notifying any listener.
        if(allItems == null || allItems.isEmpty()){
            if(!historyStore.hasCodes()){
                return;
            }
            
            loadItems();
        }
        
        try{
            // Each entry is tested against all three fragment types, so an object matching more
            // than one type gets each matching update.
            for(int i = listeners.size() -1; i>=0; i--){
                
                if(listeners.get(i) instanceof HistoryAllFragment){
                    ((HistoryAllFragment)listeners.get(i)).updateItems(allItems);
                }
                if(listeners.get(i) instanceof CouponHistoryFragment){
                    ((CouponHistoryFragment)listeners.get(i)).updateCoupons(coupons);
                }
                if(listeners.get(i) instanceof ContactHistoryFragment){
                    ((ContactHistoryFragment)listeners.get(i)).updateContacts(contacts);
                }
            }
        }
        catch(NullPointerException e){
            // A null pointer while sending data ends this activity with result 73782 instead of
            // crashing.
            setResult(73782);
            finish();
        }
    }
    
    /**
	 * Start result activity.
	 *
	 * @param intent the intent
	 */
    public final void startResultActivity(Intent intent){
        this.startActivityForResult(intent, 0);
    }
    
    /**
	 * Apply search.
	 *
	 * @param request the request
	 */
    public final void applySearch(String request)
    {
        // Passes the same query to every page; each page's setFilter decides how to filter.
        for(int i = listeners.size() -1; i>=0; i--){
            ((PageController)listeners.get(i)).setFilter(request);
        }
    }
    
    /**
	 * Gets the all items.
	 *
	 * @return the all items
	 */
    public final List getAllItems()
    {
        return allItems;
    }
    
    /**
	 * Gets the coupons.
	 *
	 * @return the coupons
	 */
    public final List getCoupons()
    {
        return coupons;
    }
    
    /**
	 * Gets the contacts.
	 *
	 * @return the contacts
	 */
    public final List getContacts()
    {
        return contacts;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Result 7226 is forwarded to this activity's caller and this screen closes.
        if(resultCode == 7226)
        {
            setResult(7226);
            finish();
        }
        else if(resultCode == 3355448)
        {
            // Removes the last opened item from allItems and from whichever sub-list its type puts
            // it in, then resets the pages.
            if(selectedItem != null)
            {
                allItems.remove(selectedItem);
                if(selectedItem instanceof CouponResult)
                {
                    coupons.remove(selectedItem);
                }
                if(selectedItem instanceof BizCardResult)
                {
                    contacts.remove(selectedItem);
                }
                
                refreshListeners();
            }
        }
        else if(resultCode == RESULT_CODE_DELETE){
            // Cleared here because onActivityResult runs before onResume; otherwise onResume would
            // also remove selectedItem.
            ProfileSession.selectedItemDeleted = false;
            // The extra holds timestamps, and each item whose getTimestamp equals one of them is
            // removed. For example, {1000, 2000} removes the items stamped 1000 and 2000.
            long[] arr = data.getLongArrayExtra(EXTRA_CODES_FOR_DELETING);
            List deleted = new ArrayList();
            
            if(arr != null){
                for(int i = arr.length - 1; i>=0; i--){
                    deleted.add(arr[i]);
                }
            }
            
            if(!deleted.isEmpty()){
                // Runs backwards so remove(i) never shifts an index that has not been visited. The
                // pages are not reset here because onResume, which runs next, resets them.
                for(int i = allItems.size() -1; i>=0; i--){
                    if(deleted.contains(((ParsedResult)allItems.get(i)).getTimestamp())){
                        if(allItems.get(i) instanceof CouponResult)
                        {
                            coupons.remove(allItems.get(i));
                        }
                        if(allItems.get(i) instanceof BizCardResult)
                        {
                            contacts.remove(allItems.get(i));
                        }
                        
                        allItems.remove(i);
                    }
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() 
    {
        // Back while the search box is visible closes the search: the home header returns and the
        // unfiltered lists are reloaded and dispatched.
        if(((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).searchInput.getVisibility() == View.VISIBLE)
        {
            ((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).showHomeHeader();
            
            loadItems();
            dispatchData();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_history_container);
        
        ((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).titleText.setText(getString(R.string.history_title));
        ((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).scanButton.setOnClickListener(new CancelClickListener(this));
        
        ((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).showHomeHeader();
        
        ViewPager pager = (ViewPager) findViewById(R.id.hiscon_pager);
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.hiscon_indicator);
        historyStore = DbManager.getInstance(this);
        
        // The lists are filled before the pager gets its adapter.
        loadItems();
        
        pager.setAdapter(new HistoryPagerAdapter(this, getSupportFragmentManager()));
        indicator.setViewPager(pager);
        
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        
        // Reloads only when nothing is held, so items removed in memory are not reloaded from the
        // store on every resume.
        if(allItems == null || allItems.isEmpty())
        {
            loadItems();
        }
        
        // Set elsewhere when the opened item was deleted. It is handled once here by removing
        // selectedItem from allItems and from whichever sub-list its type puts it in.
        if(ProfileSession.selectedItemDeleted)
        {
           ProfileSession.selectedItemDeleted = false;
           
           if(selectedItem != null)
           {
               allItems.remove(selectedItem);
               if(selectedItem instanceof CouponResult)
               {
                   coupons.remove(selectedItem);
               }
               if(selectedItem instanceof BizCardResult)
               {
                   contacts.remove(selectedItem);
               }
           }
        }
        // Empties all three lists in place when the history was cleared; the flag is reset so this
        // happens once.
        if(ProfileSession.historyCleared){
            ProfileSession.historyCleared = false;
            
            allItems.clear();
            coupons.clear();
            contacts.clear();
        }

        // Resets every page after the list changes above.
        refreshListeners();
        
        ((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        
        // An active search is applied again so the pages stay filtered by the text still in the
        // box.
        if(((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).searchInput.getVisibility() == View.VISIBLE)
        {
            applySearch(((TorleliaHeaderComponent) findViewById(R.id.hiscon_header)).searchInput.getText().toString());
        }
    }

}
