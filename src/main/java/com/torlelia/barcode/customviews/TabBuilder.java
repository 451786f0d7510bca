package com.torlelia.barcode.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;

/**
 * Base for tab builders. Subclasses decide how the indicator view looks; adding the tab is shared.
 */
public abstract class TabBuilder { 
	/**
	 * The tab host that will contain the tab created 
	 */
	TabHost tabHost; 
	
	/**
	 * Public constructor
	 */
	public TabBuilder(TabHost tabHost) { 
		this.tabHost = tabHost; 
	}
	 
	/**
	 * Creates the tab view that will be used by Android Tabhost.
	 * 
	 * @param context The context used to create the tab view
	 * @param text The text to be displayed on the tab
	 * @param icon The icon to be used on the tab
	 * @param position The relative position of the tab on the tabhost
	 * 
	 * @return View the tab view
	 */
	protected abstract View createTabView(final Context context, final String text, Drawable icon, TabPosition position);
	
	/**
	 * Adds a tab with the given text, icon and content to the tab host.
	 */
	public final void addTab(final String text, Drawable icon, Intent content, TabPosition position) { 
		View tabIndicator = createTabView(tabHost.getContext(), text, icon, position); 
		
		// The tab text doubles as the tab tag, so texts need to be distinct for lookups by tag to
		// tell tabs apart.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(text)
							.setIndicator(tabIndicator)
							.setContent(content);
		
		tabHost.addTab(tabSpec); 
	}
}
