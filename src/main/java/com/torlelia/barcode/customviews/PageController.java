package com.torlelia.barcode.customviews;

/**
 * Position and page count are plain ints; this interface enforces no bounds between them.
 */
public interface PageController {
	int getPosition();
	void setTitle(String title);
	int getPageCount();
	void reset();
}
