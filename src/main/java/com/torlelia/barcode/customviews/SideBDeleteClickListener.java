package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.R;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;

/**
 * Removes the result from history, deletes its cached images, then leaves the screen.
 */
final class SideBDeleteClickListener implements View.OnClickListener {
	
	final ResultCardSideB card;
	
	SideBDeleteClickListener(ResultCardSideB card) {
		this.card = card;
	}

	@Override
	public final void onClick(View v) {
		// Nothing happens unless at least one row was deleted.
		long rows = DbManager.getInstance(card.context).deleteResult(card.result);
		if (rows > 0) {
			if (card.result instanceof BizCardResult) {
				Toast.makeText(card.context, card.context.getResources().getString(R.string.biz_card_side_b_item_deleted), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(card.context, card.context.getResources().getString(R.string.result_card_side_b_item_deleted), Toast.LENGTH_LONG).show();
			}

			// also delete from the file cache
			ImageFileCache.deleteImage(card.context.getExternalFilesDir(null), "code_" + card.result.getTimestamp());
			// Business cards also have a second cached image, named "biz_card_" plus the
			// timestamp; for timestamp 123 the names are "code_123" and "biz_card_123".
			if (card.result instanceof BizCardResult) {
				ImageFileCache.deleteImage(card.context.getExternalFilesDir(null), "biz_card_" + card.result.getTimestamp());
			}
			
			// the capture screen restarts itself; any other activity closes with a result
			if (card.context.getClass().equals(CaptureActivity.class)) {
				((CaptureActivity) card.context).restartWithIntent();
			} else {
				// The deleted flag is set before the activity finishes.
				ProfileSession.selectedItemDeleted = true;
				((Activity) card.context).setResult(3355448);
				((Activity) card.context).finish();
			}
		}
	}

}
