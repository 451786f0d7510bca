/*
 * Primary action of the card's back side: it sends a statistics event whose code depends on where
 * the card came from, starts a HEAD request when the session flag asks for one, and then performs
 * the result's first action.
 */
package com.torlelia.barcode.customviews;

import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.BizCardActivity;
import com.torlelia.barcode.ResultCardActivity;
import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.stats.StatisticsTask;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.util.HeadRequestTask;

final class SideBPrimaryClickListener implements View.OnClickListener {

	final ResultCardSideB card;
	
	SideBPrimaryClickListener(ResultCardSideB card) {
		this.card = card;
	}

	@Override
	public final void onClick(View v) {
		// An exact, case-sensitive match: "HISTORY" gives code "3", Intent.ACTION_VIEW gives "20"
		// and anything else gives "2". The location client is passed only when the context is one
		// of the activity types checked in that branch.
		if(card.source.equals("HISTORY")){
			if(card.context instanceof ResultCardActivity){
				new StatisticsTask(null, card.result, card.context,"3",((ResultCardActivity) card.context).locationClient).execute();
			}else if(card.context instanceof BizCardActivity){
				new StatisticsTask(null, card.result, card.context,"3",((BizCardActivity) card.context).locationClient).execute();
			}else{
				new StatisticsTask(card.result, card.context,"3").execute();
			}
		} else if (card.source.equals(Intent.ACTION_VIEW)){
			if(card.context instanceof BizCardActivity){
				new StatisticsTask(null, card.result, card.context,"20",((BizCardActivity) card.context).locationClient).execute();
			}else{
				new StatisticsTask(card.result, card.context,"20").execute();
			}
		} else if(card.context instanceof CaptureActivity) {// register statistics when opening a result from a scan event
			new StatisticsTask(null, card.result, card.context,"2",
					((CaptureActivity) card.context).locationClient).execute();
		} else {
			new StatisticsTask(card.result, card.context,"2").execute();
		}
		
		// When headRequestPending is set, a HEAD request for the raw text is also started.
		if(ProfileSession.headRequestPending){
			new HeadRequestTask().execute(card.result.getRawText());
		}
		
		// Runs after the statistics task has started, whatever the source.
		card.result.performAction(card.context, 0);
		
	}

}
