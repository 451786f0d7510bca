/*
 * Secondary action of the card's back side, which, when the result has a second action, sends a
 * statistics event and performs action index 1.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.ResultCardActivity;
import com.torlelia.barcode.stats.StatisticsTask;

final class SideBSecondaryClickListener implements View.OnClickListener {

	final ResultCardSideB card;
	
	SideBSecondaryClickListener(ResultCardSideB card) {
		this.card = card;
	}

	@Override
	public final void onClick(View v) {
		// A result with only one action does nothing here, not even statistics.
		if (card.result.getButtonCount() > 1) {
			// fromHistory is cleared on first use, so only the first secondary tap after a history
			// bind reports "3" and later taps report "2".
			if(card.fromHistory){
				card.fromHistory=false;
				// register statistics when opening a result from history
				if(card.context instanceof ResultCardActivity){
					new StatisticsTask(null, card.result, card.context,"3",
							((ResultCardActivity) card.context).locationClient).execute();
				}else{
					new StatisticsTask(card.result, card.context,"3").execute();
				}
				
			} else {
				// The location client is passed only when the context is a CaptureActivity.
				if(card.context instanceof CaptureActivity) {// register statistics when opening a result from a scan event
					new StatisticsTask(null, card.result, card.context,"2",
							((CaptureActivity) card.context).locationClient).execute();
				} else {
					new StatisticsTask(card.result, card.context,"2").execute();
				}
				
			}
			
	        card.result.performAction(card.context, 1);
		}		
	}

}
