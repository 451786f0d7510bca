/*
 * Abstract hook with one method, which StatisticsTask calls after statistics collection succeeds.
 */
package com.torlelia.barcode.stats;

public abstract class CompletionCallback {
	
	public abstract void onComplete();

}
