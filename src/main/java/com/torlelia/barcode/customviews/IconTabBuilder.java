/*
 * TabBuilder variant whose tab views show both the icon and the title, inflated from the shared
 * tab layout.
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

public final class IconTabBuilder extends TabBuilder {

	public IconTabBuilder(TabHost tabHost) {
		super(tabHost);
	}
	
	/**
	 * Creates a tab view containing both the icon and the title
	 */
	@Override
	protected final View createTabView(final Context context, final String text, Drawable icon, TabPosition position) {
		// Inflated with a null parent, so the view gets no layout params here; TabHost attaches it
		// when the spec is added.
		View tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
		ImageView iconView = (ImageView) tabView.findViewById(R.id.tabsIcon);
		iconView.setImageDrawable(icon);
		TextView tv = (TextView) tabView.findViewById(R.id.tabsText);
		tv.setText(text);
		
		// Only the LAST tab hides its divider, so FIRST and IN_BETWEEN tabs keep theirs.
		if(TabPosition.LAST == position){
			LinearLayout divider = (LinearLayout) tabView.findViewById(R.id.tabsDivider);
			divider.setVisibility(View.GONE);

		}
		return tabView;
	}
}
