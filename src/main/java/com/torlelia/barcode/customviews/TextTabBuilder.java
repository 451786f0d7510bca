/*
 * TabBuilder variant whose tabs show only the title: the icon view of the shared tab layout is
 * hidden and the icon argument goes unused.
 */
package com.torlelia.barcode.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlelia.barcode.R;

public final class TextTabBuilder extends TabBuilder {

	public TextTabBuilder(TabHost tabHost) {
		super(tabHost);
	}

	/**
	 * Creates a tab view containing  only the text and not the icon
	 */
	@Override
	protected final View createTabView(final Context context, final String text, Drawable icon, TabPosition position) {
		View tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
		
		ImageView iconView = (ImageView) tabView.findViewById(R.id.tabsIcon);
		iconView.setVisibility(View.GONE);
		
		TextView tv = (TextView) tabView.findViewById(R.id.tabsText);
		// Text size 15 in scaled pixels, the default unit of setTextSize, with 5 raw pixels of
		// padding on each side.
		tv.setTextSize(15);
		tv.setPadding(5, 5, 5, 5);	
		tv.setText(text); 
		
		// As in IconTabBuilder, only the last tab hides its divider.
		if(TabPosition.LAST == position){
			LinearLayout divider = (LinearLayout) tabView.findViewById(R.id.tabsDivider);
			divider.setVisibility(View.GONE);

		}
		
		return tabView; 
	}
}
