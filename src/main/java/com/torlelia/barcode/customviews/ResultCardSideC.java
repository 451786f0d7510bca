/*
 * Map side of a result card: bind stores the result and sizes the map container, setMap hands in
 * the GoogleMap, and the other methods move that map's camera or add a marker. Every map method
 * does nothing until setMap has supplied a non-null map. showLocation reads the bound result's
 * title, so bind must come first.
 */
package com.torlelia.barcode.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlelia.barcode.R;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.ParsedResult;

public class ResultCardSideC extends RelativeLayout { 

	public LinearLayout mapContainer;
	private GoogleMap googleMap;
	private ParsedResult result;
	private Context context;

	public ResultCardSideC(Context context) {
		super(context);
		initViews();
	}

	public ResultCardSideC(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.result_card_side_c, this, true);
		mapContainer = (LinearLayout) findViewById(R.id.c_map_container);
	}
	
	/**
	 * Centers on ProfileSession.DEFAULT_CENTER at zoom 2, a world-scale view, and leaves any
	 * existing markers in place.
	 */
	final public void resetCamera() {
		if (googleMap != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(ProfileSession.DEFAULT_CENTER));
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(2.0F));			
		}
	}

	final public void bind(Context context, ParsedResult result) {
		this.context = context;
		this.result = result;
		
		// Uses the same screen-height cache as the other card side: a value of 0 or less is filled
		// from display metrics, then a fifth of it becomes the container height, e.g. 1280 px
		// gives 256 px.
		int screenHeight = ProfileSession.getInstance().getHeight();
		if(screenHeight <= 0){
			final DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
			ProfileSession.getInstance(). setWidth(dm.widthPixels);
			ProfileSession.getInstance(). setHeight(dm.heightPixels);
			
			screenHeight = dm.heightPixels;
		}		
		this.mapContainer.getLayoutParams().height = screenHeight / 5;
		// With fewer than two actions the secondary button is hidden; this method only ever hides
		// it.
		if (this.result.getButtonCount() < 2) {
			findViewById(R.id.c_secondary_action_button).setVisibility(View.GONE);
		}
	}

	public final void setMap(GoogleMap map) {
		this.googleMap = map;
	}


	public final void showLocation(LatLng loc) {
		if (googleMap != null) {
			// Centers first, then zooms to 15, street level, and adds a default marker titled with
			// the result's title; each call adds one more marker.
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
			
			MarkerOptions options = new MarkerOptions();
			options.position(loc);
			options.title(result.getTitle());
			options.icon(BitmapDescriptorFactory.defaultMarker());
			googleMap.addMarker(options);
		}
	}

	final public void configureUiSettings(){
		if(googleMap != null){
			// Calls these two UI settings methods only when a map is set.
			this.googleMap.getUiSettings().a();
			this.googleMap.getUiSettings().b();		
		}
	}
	
	public final GoogleMap getMap(){
		return this.googleMap;
	}

}
