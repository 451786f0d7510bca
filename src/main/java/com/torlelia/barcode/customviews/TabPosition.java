package com.torlelia.barcode.customviews;

/**
 * Enumeration to figure out the position of a tab
 * on the android tabhost. 
 * 
 */


public enum TabPosition {
	/**
	 * Only LAST changes the output: both builders hide the divider on the last tab.
	 */
	FIRST, IN_BETWEEN, LAST
}
