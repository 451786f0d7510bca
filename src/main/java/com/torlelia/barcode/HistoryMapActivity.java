/*
 * Shows every saved history item that has usable coordinates as a marker on a map, and opens an
 * item's result card when its marker's info window is tapped. refreshMarkers reloads the items
 * from DbManager and rebuilds the markers list and the marker-id-to-item-index map together.
 * onResume and onInfoWindowClick both use that map to get from a marker back to its item.
 * Deletions reported by the result card are collected and handed back to the caller as an array of
 * timestamps when the user presses back. A "code_to_open" extra makes the activity zoom to that
 * item and open its info window on resume.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryMapActivity extends FragmentActivity implements OnInfoWindowClickListener {

	TorleliaHeaderComponent header ;

	private GoogleMap map;
	/**
	 * Set once the first marker is added, so the camera jumps to the first item only on the first
	 * refresh and later refreshes leave the view where the user put it.
	 */
	private boolean centered = false;
	private float defaultZoom=12;
	private float detailZoom=15;
	private List markers;
	private List historyItems;
	/**
	 * Maps a marker id to the item's index in historyItems; the two lists do not line up because
	 * items without valid coordinates get no marker, e.g. items 0 and 2 located and item 1 not
	 * gives markers [m0, m2] mapped to 0 and 2.
	 */
	private HashMap markerIndexById = new HashMap();
	private DbManager historyDb;
	
	/**
	 * Timestamp of the item whose result card was opened last; it goes into deletedCodeIds if that
	 * card reports a deletion.
	 */
	private long selectedCodeId = -1;
	private List deletedCodeIds = new ArrayList();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      this.setContentView(R.layout.activity_histroy_map);

      markers = new ArrayList();
      SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map);
      // On first creation the fragment is retained across configuration changes so its map
      // survives; on recreation the retained fragment's map is picked up directly.
      if (savedInstanceState == null) {
    	  fragment.setRetainInstance(true);
      }else{
    	  map = fragment.getMap();
      }
      // Check if we were successful in obtaining the map.
      if (map == null) {
      	//if there is no existing instance
          map = fragment.getMap();
      }
      
		//Custom title bar configuration
        header = (TorleliaHeaderComponent)findViewById(R.id.history_map_header);
		header.titleText.setText(getString(R.string.history_map));
		
		//Close button event listener
		HistoryMapCloseListener closeButtonListener  = new HistoryMapCloseListener(this);
		header.scanButton.setOnClickListener(closeButtonListener);
		
        historyDb = DbManager.getInstance(this);
      
        // Starts at the default center with zoom 1; refreshMarkers then recenters on the first
        // located item at zoom 12 if there is one.
        moveCamera(ProfileSession.DEFAULT_CENTER,1f);
        
        refreshMarkers();
		
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(map==null){
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.history_map);
			map = fragment.getMap(); 
		}
		
		// The flag is cleared only after reloading, so another screen can request a rebuild that
		// then happens on the next resume here.
		if(ProfileSession.reloadHistoryMap){
			refreshMarkers();
			ProfileSession.reloadHistoryMap = false;
		}
		
		if(map != null){
			// Runs on every resume while the launching intent carries the extra, so coming back
			// from a result card zooms to the same item again; items are matched by timestamp.
			if(getIntent().hasExtra("code_to_open")){
				
		    	long selectedCode = getIntent().getExtras().getLong("code_to_open",-1);
		    	
		    	for (int i = 0; i < historyItems.size(); i++) {
		    		try{
		    			

	    				if(((ParsedResult)historyItems.get(i)).getTimestamp()==selectedCode){
	    					String title = ((ParsedResult)historyItems.get(i)).getTitle();
					    	if(historyItems.get(i) instanceof BizCardResult){
					    		title=getString(R.string.biz_card_map_prefix)+" "+((BizCardResult)historyItems.get(i)).toString();	
					    	}
					    	if (historyItems.get(i) instanceof CouponResult) {
					    		title=getString(R.string.coupon_map_prefix)+" "+(((CouponResult)historyItems.get(i)).getTitleText());
							}
					    	if (title == null) {
					    		title = ((ParsedResult)historyItems.get(i)).getRawText();
					    	}
					    	// Titles of 180 characters or more are cut to 177 plus "...", e.g. a
					    	// 200-character title becomes exactly 180.
					    	if (title.length() >= 180) {
						    	title = title.substring(0, 177)+"...";
						    }
					    	String strLat = ((ParsedResult)historyItems.get(i)).getLatitude();
					    	String strLong = ((ParsedResult)historyItems.get(i)).getLongitude();
					    	
							// Out-of-range defaults make an item with an empty latitude or
							// longitude fail the range check below, so it gets no zoom.
							Double lat = -91.0;
							Double lng = -181.0;
					    	try {
								if(!"".equals(strLat)&&!"".equals(strLong)){
									
									lat = Double.valueOf(strLat);
									lng = Double.valueOf(strLong);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A coordinate that cannot be parsed ends the whole search, not
								// just this item.
								break;
							}
					    	if(lat<=90 && lat>=-90 && lng>=-180 && lng<=180 ){
						    	for (int j = 0; j < markers.size(); j++) {
						    		// Finds the marker whose mapped item index is i and opens its
						    		// info window before the camera moves.
						    		if(markerIndexById.get(((Marker)markers.get(j)).getId()).equals(i)){
						    			
						    			((Marker)markers.get(j)).showInfoWindow();
						    			break;
						    		}
								}
						    	moveCamera(new LatLng(lat,lng),detailZoom);

		    					break;
					    	}
	    				}
		    		}catch(Exception ex){
		    			ex.printStackTrace();
		    			break;
		    		}
				}
				
		    }
			  	
		}
		// Open the result card when a marker's info window is tapped
		if(map != null){
			// Set on every resume once a map exists, so a map obtained only in onResume still gets
			// the listener.
			map.setOnInfoWindowClickListener(this);
		}
		
	}
	
	private void refreshMarkers(){
		
		// Rebuilds from scratch: the lists, the id map and every overlay on the map are cleared,
		// so markers of deleted items disappear.
		historyItems = historyDb.loadAllItems();
		
		markers.clear();
		markerIndexById.clear();
		if(map!=null){
			map.clear();
		}
		// With no map the loop does nothing, leaving markers empty while historyItems is still
		// loaded.
		for (int i = 0; map != null && i < historyItems.size(); i++) {
			String strLat = ((ParsedResult)historyItems.get(i)).getLatitude();
	    	String strLong = ((ParsedResult)historyItems.get(i)).getLongitude();
	    	
			Double lat = -91.0;
			Double lng = -181.0;
	    	try {
				if(!"".equals(strLat)&&!"".equals(strLong)){
					
					lat = Double.valueOf(strLat);
					lng = Double.valueOf(strLong);
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
	    	if(lat>90 || lat<-90 || lng<-180||lng>180 ){
	    		continue;
	    	}
			String title = ((ParsedResult) historyItems.get(i)).getTitle();
			if(historyItems.get(i) instanceof BizCardResult){
		    	title = getString(R.string.biz_card_map_prefix)+" "+((BizCardResult)historyItems.get(i)).toString();	
		    }
			if (historyItems.get(i) instanceof CouponResult) {
				title = getString(R.string.coupon_map_prefix)+" "+(((CouponResult)historyItems.get(i)).getTitleText());
			}
		    if (title == null) {
		    	title = ((ParsedResult)historyItems.get(i)).getRawText();
		    }
		    if (title.length() >= 180) {
		    	title = title.substring(0, 177)+"...";
		    }
		    // The date goes into the snippet only if formatting succeeded; on failure it stays
		    // empty and the marker shows just the title.
		    String date = "";
			try{
				SimpleDateFormat formater = new SimpleDateFormat( "MMM d, yyyy, h:mm a" );
				date = formater.format(((ParsedResult)historyItems.get(i)).getDate());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		    LatLng coordinate = new LatLng(lat,lng);
			MarkerOptions marker = new MarkerOptions()
			   .position(coordinate)
			   .title(title)
			   .icon(BitmapDescriptorFactory.defaultMarker());
			   
			if(!"".equals(date)&&date!=null){
				marker.snippet(date);
			}
		    
			
		    Marker markerObj = map.addMarker(marker);
			
			// The id map and markers list are filled together so index lookups in onResume and
			// onInfoWindowClick stay consistent.
			markerIndexById.put(markerObj.getId(), i);
			markers.add(markerObj);
			if(!centered){
				centered = true;
				moveCamera(new LatLng(lat,lng),defaultZoom);
			}
		}
	}
	
	private void moveCamera(LatLng coordinate,float zoom){
		if(map!=null){

		    // Two separate updates: center first, then zoom, so the zoom applies around the new
		    // center.
		    map.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
		    map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
	}
	
	@Override
	public final void onInfoWindowClick(Marker marker) {
		// The marker's position in markers serves as the request code for the result card;
		// onActivityResult does not check it.
		int index = markers.indexOf(marker);
		
		Intent resultCard;
		resultCard = new Intent(this,ResultCardActivity.class);
		resultCard.setAction("HISTORY");
		// The item is found through the id map rather than the marker position, since the two
		// indexes differ when items were skipped.
		ParsedResult item = (ParsedResult) historyItems.get((Integer)markerIndexById.get(marker.getId()));
		if (item != null) {
			selectedCodeId = item.getTimestamp();
			AppState.selectedResult = item;
			// Stores the item's timestamp under ID_CODE_FOR_DISPLAY, the key the internal browser
			// reads when reporting shares.
			DbManager.getInstance(getApplicationContext()).saveGlobalVar(
					new GlobalVar(
							GlobalVarKey.ID_CODE_FOR_DISPLAY,
							String.valueOf(item.getTimestamp())
					));
			startActivityForResult(resultCard, index);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 7226 is passed unchanged to this activity's own caller and ends it, so the
		// code keeps closing activities down the stack.
		if (resultCode == 7226) {
			setResult(7226);
			finish();
		} else if (resultCode == 3355448) {
			// This result code marks the shown item as deleted; its timestamp is kept for
			// onBackPressed and the map is rebuilt without it.
			deletedCodeIds.add(selectedCodeId);
			refreshMarkers();
		} else if(resultCode == 8445533){
			refreshMarkers();
		} 		
	}
	
	@Override
	public void onBackPressed() {
		//If any codes were deleted while the user was working on this activity, notify the HistoryContainerActivity
		if (!deletedCodeIds.isEmpty()) {
			long[] longDecodedCodeIds = new long[deletedCodeIds.size()];
			
			// The loop runs backward but writes each id at its own index, so the array keeps the
			// order the deletions happened in.
			for (int i = deletedCodeIds.size() - 1; i >= 0; i--) {
				longDecodedCodeIds[i] = (Long)
						deletedCodeIds.get(i);
			}
			Intent result = new Intent();
			result.putExtra(HistoryContainerActivity.EXTRA_CODES_FOR_DELETING,
							longDecodedCodeIds);
			// The result is set only when something was deleted, and before super.onBackPressed
			// finishes the activity; otherwise the caller gets no result data.
			setResult(HistoryContainerActivity.RESULT_CODE_DELETE, result);
		}
		
		super.onBackPressed();
	}
}
