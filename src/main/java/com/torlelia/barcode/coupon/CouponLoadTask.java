package com.torlelia.barcode.coupon;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.R;
import com.torlelia.barcode.customviews.CouponCardSideA;
import com.torlelia.barcode.customviews.CouponCardSideB;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;

import java.util.Date;

/** AsyncTask that verify coupon validity.
 *  If the coupon is out of date tries to get the updated version if the device has an Internet connection.
 */
public final class CouponLoadTask extends AsyncTask {
	
	/** flags if the coupon has to be updated(no information on local device) */
	private boolean needsRefresh = false;
	/** flags internet availability */
	private boolean offline = false;
	/** flags if the coupon is no longer valid */
	private boolean invalid = false;
	
	private Context context;
	
	private CouponCardSideA frontCard;
	
	private CouponCardSideB backCard;
	
	private CouponResult coupon;
	
	private DbManager couponDao;
	
	private ConnectivityManager connectivityManager;

	// compared after loading to decide whether the coupon image has to be fetched again
	String originalImageUrl;
	
	private String source;

	/**
	 * Must be constructed on the UI thread because it shows the progress bar directly.
	 */
	public CouponLoadTask(CouponResult coupon, CouponCardSideA sideA, CouponCardSideB sideB, 
			DbManager couponDao, Context context, String source) {
		super();
		this.coupon = coupon;
		this.frontCard = sideA;
		this.backCard = sideB;
		this.couponDao = couponDao;
		this.context = context;
		this.source = source;

		// Taken before doInBackground may replace or update the coupon.
		originalImageUrl = coupon.getImageUrl();

		// Show loading
		frontCard.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean upToDate = false;

		if(this.coupon != null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        
			/* we make the check only if there are no details saved locally.
			 * other attributes (title, image) can be handled later, don't want to lock the UI for nothing
			 *  */
			if(this.coupon.getTitleText() == null || "".equals(this.coupon.getTitleText())) {
				needsRefresh = true;
			}

			// check if user is connected
			if (connectivityManager.getActiveNetworkInfo() == null) {
				offline = true;

				// Only a coupon without title text is reloaded from the database by its
				// timestamp.
				if (needsRefresh) {
					// updating from local
					coupon = (CouponResult) couponDao.getItem(coupon.getTimestamp());
				}
				// still don't have info for display
				if(coupon.getTitleText() == null || "".equals(coupon.getTitleText())) {
					needsRefresh = true;
				} else {
					needsRefresh = false;
				}
			} else { // availible network

				// if deatils are missing forcing the update
				if (!needsRefresh) {
					// should verify expiration first instance
					if (coupon.getCouponType() == CouponType.IN_STORE && coupon.getBarcode() == null) {
						// In-store coupons without a barcode skip the update check, so they always
						// go on to UPDATE_COUPON below.
						upToDate = false;
					} else {
						CouponProcessor processor = new CouponProcessor(CouponAction.CHECK_FOR_UPDATE, coupon);
						processor.execute();
						upToDate = processor.getValid();
					}
				}

				// Also reached whenever details were missing, since upToDate stays false then.
				if (!upToDate) {
					// verify coupon in the background thread
					CouponProcessor processor = new CouponProcessor(CouponAction.UPDATE_COUPON, coupon);
					processor.execute();

					if (processor.getSucceeded()) {
						// refreshing the redeem-date
						coupon.setRedeemedDate(new Date());

						// add coupon to database if coupon wasn't scanned before
						if (needsRefresh) {
							(new CouponProcessor(CouponAction.CREATE_COUPON, coupon, couponDao)).execute();
						}

						// Saved after every successful update, after CREATE_COUPON when the coupon
						// had no details yet.
						couponDao.saveCoupon(coupon);
						ProfileSession.couponUpdated = true; 
					} else { /* service responded but the coupon is out of date */
						// invalid is set only when the processor reports not found. Any other
						// failure leaves the coupon as it is, and it is shown unchanged.
						invalid = processor.getNotFound();
					}
				}
			}
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		try {
			// Hide loading
			frontCard.progressBar.setVisibility(View.INVISIBLE);

			if (invalid) {
				// coupon is no longer valid -> closing this screen.
				Toast.makeText(context, context.getString(R.string.coupon_invalid),
            			Toast.LENGTH_LONG).show();
				
				// Removed from local storage before the screen is closed, and from the history list.
				couponDao.deleteResult(coupon);
				ProfileSession.selectedItemDeleted = true;
	            
				// going back to the Scanner
				if (context instanceof CaptureActivity) {
					((CaptureActivity) context).restartWithIntent();
				} else if (context instanceof Activity) {
					// 3355448 tells a waiting history screen to drop the deleted coupon.
					((Activity) context).setResult(3355448);
					((Activity) context).finish();
				}
			} else {
				// there is no coupon info but there's no Internet either
				if (needsRefresh && offline) {
					// Placeholder card shown because there is neither local detail nor a
					// connection.
					frontCard.showNotUpdated(context, source);

					// alerting data can't be displayed
					Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection),
							Toast.LENGTH_LONG).show();
				} else {
					frontCard.bind(context, coupon, couponDao, source);

					// A redeemed coupon binds its back side alone. Otherwise the back side is
					// linked to the front card.
					if (coupon.isRedeemed()) {
						backCard.bind(context, coupon, couponDao, source);
					} else {
						backCard.bindWithSideA(context, coupon, couponDao, source, frontCard);
					}
				}

				// fetching image
	            if (originalImageUrl != null && originalImageUrl.equals(coupon.getImageUrl())) {
		            // Verify if the image exists in local cache.
					 if (!ImageFileCache.imageExists(context.getExternalFilesDir(null), "coupon_"+coupon.getTimestamp())) {
						 // The image URL is unchanged, so the image is fetched only when no cached file
						 // coupon_<timestamp> exists.
						 frontCard.progressImage.setVisibility(View.VISIBLE);
						 (new CouponImageTask(coupon, frontCard, context)).execute();
		            }
	            } else if (coupon != null && !"".equals(coupon.getImageUrl())) {
            		// The image URL changed since construction, so the image is fetched again regardless
            		// of the cache. A null originalImageUrl also lands here.
            		frontCard.progressImage.setVisibility(View.VISIBLE);
            		(new CouponImageTask(coupon, frontCard, context)).execute();
        		} else {
            		// new screen => set default coupon image if coupon has no image
            		frontCard.setCardImage(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
