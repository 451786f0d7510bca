/*
 * Shares a coupon to one of the ShareTarget destinations. share stores the context, target and
 * coupon in fields. For FACEBOOK it posts text straight away. For every other target it first asks
 * BarcodeEncoder to draw the coupon's raw text as a barcode, and onBarcodeReady stores that bitmap
 * and then builds the message. MAIL attaches the bitmap as a JPEG file and TWITTER passes it
 * directly. A second share call before the callback arrives overwrites the fields the first call
 * is waiting on.
 */
package com.torlelia.barcode.coupon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.torlelia.barcode.BarcodeCallback;
import com.torlelia.barcode.BarcodeEncoder;
import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.EmailAction;
import com.torlelia.barcode.actions.FacebookShareAction;
import com.torlelia.barcode.actions.TwitterShareAction;
import com.torlelia.barcode.result.CouponResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Shares a coupon via Facebook, e-mail or Twitter.*/
public final class CouponSharer implements BarcodeCallback {

	private Context context;
	private CouponResult coupon;
	private ShareTarget target;
	/**
	 * Set only by onBarcodeReady, so it is empty for a FACEBOOK share unless an earlier share on
	 * this instance left one.
	 */
	private Bitmap bitmap;
	
	/**
	 * Reads the fields set by share; for MAIL and TWITTER it must run after the encoder has
	 * delivered the bitmap.
	 */
	private void shareCoupon() {		
		final StringBuilder message;
		
		switch(target) {
			case FACEBOOK:
				message = new StringBuilder(context.getString(R.string.coupon_sharing_text_fb))
					.append("\n").append(coupon.getRawText());
				FacebookShareAction.shareOnFacebook(context, "", message.toString());
				break;
			case MAIL:
				message = new StringBuilder(context.getString(R.string.coupon_sharing_body_prefix))
				.append("\n\n").append(coupon.getTitleText())
				.append("\n\n").append(coupon.getDiscount())
				.append("\n\n").append(coupon.getDescription())
				.append("\n\n").append(coupon.getRawText())
				.append(" ").append(context.getString(R.string.coupon_sharing_body_sufix))
				;
				// The result is null when there is no bitmap, and that null is passed on to
				// sendEmail as the attachment.
				File attach = saveBitmapToFile();
				EmailAction.sendEmail(context, null, new StringBuilder(context.getString(R.string.coupon_sharing_subject_email)).append(" ")
					.append(coupon.getTitleText()).toString(), message.toString(), attach);
				break;
			case TWITTER:
				TwitterShareAction.shareOnTwitter(context, "",
						context.getString(R.string.coupon_sharing_text_fb), coupon.getRawText(), bitmap);
				break;
		}
		
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes to one fixed
	 * file name in the external storage root, so each mail share overwrites the previous file.
	 * Write errors are only printed, and the File is returned either way.
	 */
	private File saveBitmapToFile() {
		File f = null;
		
		if (bitmap != null) {  
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);  
     
			f = new File(Environment.getExternalStorageDirectory() + File.separator + "Torlelia_Coupon.jpg");  
			try {  
				f.createNewFile();  
				FileOutputStream fos = new FileOutputStream(f);  
				fos.write(bytes.toByteArray());  
				fos.close();  
			} catch(Exception e){  
				System.out.println(e.toString());
				e.printStackTrace();
			}  
		}
		return f;
	}
	
	private void fetchImage(String barcode) {
		// The no-argument Handler binds to the calling thread's Looper, so share has to be called
		// from a thread that has one.
		BarcodeEncoder bcEnc = new BarcodeEncoder(new Handler(), this);  
		bcEnc.encodeAsync(barcode, 300);  
	}
	
	/**
	 * Stores the arguments for the later callback; only FACEBOOK shares synchronously.
	 */
	public void share(Context context, ShareTarget target, CouponResult coupon) {
		this.context = context;
		this.target = target;
		this.coupon = coupon;
		
		switch(target) {
		case FACEBOOK:
			shareCoupon();
			break;
		case MAIL:
			fetchImage(coupon.getRawText());
			break;
		case TWITTER:
			fetchImage(coupon.getRawText());
			break;
		default:
			fetchImage(coupon.getRawText());
		}
	}

	/**
	 * The bitmap has to be stored before shareCoupon runs, because the MAIL and TWITTER branches
	 * read it from the field.
	 */
	@Override
	public void onBarcodeReady(Bitmap bmp) {
		 bitmap = bmp;
		 shareCoupon();
	}

	/**
	 * Only the message is printed here, so a failed encode drops the pending share.
	 */
	@Override
	public void onBarcodeError(String error) {
		System.out.println("Error message \n" + error);		
	}
}
