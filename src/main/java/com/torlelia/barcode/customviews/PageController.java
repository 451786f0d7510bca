package com.torlelia.barcode.customviews;

/**
 * A pager page: the string and drawable resource ids of its tab's title and icon, a text filter
 * for its list, and reset, which redraws the list.
 */
public interface PageController {
	int getTitleResId();
	void setFilter(String filter);
	int getIconResId();
	void reset();
}
