/*
 * doInBackground downloads and caches the picture off the UI thread and returns it. onPostExecute
 * runs on the UI thread, passes that result to the front card even when it is null, and then hides
 * the card's progress indicator.
 */
package com.torlelia.barcode.coupon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.torlelia.barcode.customviews.CouponCardSideA;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfilePictureLoader;
import com.torlelia.barcode.result.CouponResult;

/**
 * Downloads the card picture of a coupon from its image URL, caches it as
 * coupon_&lt;timestamp&gt; and shows it on the front card.
 */
public final class CouponImageTask extends AsyncTask<Void, Void, Bitmap> {
	
	private CouponResult coupon;
	
	private CouponCardSideA frontCard;
	
	private Context context;
	
	public CouponImageTask(CouponResult coupon, CouponCardSideA frontCard, Context context) {
		this.coupon = coupon;
		this.frontCard = frontCard;
		this.context = context;
	}
	
	@Override
	protected final Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		String imageUrl = coupon.getImageUrl();
		
		// no image URL: nothing to download, the card keeps the default picture
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		
		bitmap = ProfilePictureLoader.loadBitmap(imageUrl);
		
		// only a decoded picture is cached, so a failed download is tried again next time
		if (bitmap != null) {
			// For example, a coupon with timestamp 42 is stored as coupon_42 in the app's external
			// files directory, and a later download for the same coupon uses the same key.
			ImageFileCache.saveImage(context.getExternalFilesDir(null), "coupon_" + coupon.getTimestamp(), bitmap);
		}
		
		return bitmap;
	}
	
	@Override
	protected final void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		// a null bitmap shows the default coupon picture
		frontCard.setCardImage(result);
		// INVISIBLE, unlike GONE, keeps the indicator's space in the layout, so the card does not
		// shift.
		frontCard.progressImage.setVisibility(View.INVISIBLE);
	}
}
