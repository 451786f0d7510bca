/*
 * Reloads the business card through a BizCardLoadTask; an AsyncTask can be executed only once,
 * hence a new one per click, and the cast throws ClassCastException if the card is not a
 * BizCardResult.
 */
package com.torlelia.barcode;

import android.view.View;

import com.torlelia.barcode.bizcard.BizCardLoadTask;
import com.torlelia.barcode.result.BizCardResult;

final class ResultCardBizCardUpdateListener implements View.OnClickListener {
	final ResultCardActivity activity;

	ResultCardBizCardUpdateListener(ResultCardActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each click starts a new task with the activity's current card, sides, database and action.
	 */
	@Override
	public final void onClick(View view) {
		new BizCardLoadTask((BizCardResult) activity.card, activity.bizSideA, activity.sideBContent, activity.database, activity, activity.action).execute();
	}
}
