/*
 * Names three stages, PREVIEW, SUCCESS and DONE, in ordinal order.
 */
package com.torlelia.barcode;

enum ScanStage {
	PREVIEW, SUCCESS, DONE;
}
