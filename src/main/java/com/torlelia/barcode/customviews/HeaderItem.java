/*
 * Mutable holder for one header entry: title, description, order, icon and two click listeners,
 * with plain getters and setters that run no checks on the values set.
 */
package com.torlelia.barcode.customviews;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

public final class HeaderItem {

    private int iconId;
	private String title;
	private String description;
	/**
	 * Both listeners are stored as given, and the getters return null for a listener that was
	 * never set.
	 */
	private OnClickListener primaryClickListener;
	private OnClickListener secondaryClickListener;
	/**
	 * Stays -1 until setOrder is called, so getOrder returns -1 for an item whose order was never
	 * set.
	 */
	private int order = -1;
	private Drawable icon = null;
	
	public final void setPrimaryClickListener(OnClickListener listener) {
		this.primaryClickListener = listener;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final void setOrder(int order) {
		this.order = order;
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final void setSecondaryClickListener(OnClickListener listener) {
		this.secondaryClickListener = listener;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final String getDescription() {
		return this.description;
	}
	
	public final int getOrder() {
		return this.order;
	}
	
	public final Drawable getIcon() {
		return this.icon;
	}
	
	/**
	 * Drops the drawable reference, after which getIcon returns null.
	 */
	public final void clearIcon() {
		this.icon = null;
	}
	
	public final OnClickListener getPrimaryClickListener() {
		return this.primaryClickListener;
	}
	
	public final OnClickListener getSecondaryClickListener() {
		return this.secondaryClickListener;
	}


	public final int getIconId() {
		return iconId;
	}

}
