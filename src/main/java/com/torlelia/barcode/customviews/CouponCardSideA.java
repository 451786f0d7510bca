package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.BarcodeEncoder;
import com.torlelia.barcode.R;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;
import com.torlelia.barcode.util.HeadRequestTask;

import java.text.SimpleDateFormat;

/**
 * Front face of a coupon card. It shows the title, the barcode or the online promo, and the expiry
 * or redeemed state. bind() must run before any listener uses coupon, source or context.
 */
public class CouponCardSideA extends RelativeLayout {
	
	/** Result associated with this card. */
	CouponResult coupon;
	
	/** Where the card was opened from, such as "HISTORY". */
	String source;
	
	/** Contex of application. */
	Context context;
	
	/** Local database facility. */
	private DbManager dataStore;
	
	// UI
	
	private ImageView cardImage;
	private TextView titleText;
	private TextView discountText;
	private TextView descriptionText;
	
	
	TextView promoValueText;
	public ProgressBar progressBar;
	public ProgressBar progressImage;
	private Button openButton;
	public ImageButton shareButton;
	public ImageButton turnButton;
	public LinearLayout updateContainer;
	
	/**
	 * Class public constructor used when the view is created from code.
	 * @param context
	 */
	public CouponCardSideA(Context context) {
		super(context);
		initViews();
	}
	
	/**
     * Class public constructor used by inflation of this view
     * 
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public CouponCardSideA(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }
    
    /**
     * Share is switched on at the start of bind() and off again whenever the coupon has no
     * title text or is only a placeholder.
     */
    private void setShareEnabled(boolean enabled) {
		shareButton.setEnabled(enabled);
	}
    
    
    
    /**
     * Load layout resources.
     */
    private void initViews() {
        //inflating view with nested elements from Layout resources
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this view and
        // findViewById below can find them.
        inflater.inflate(R.layout.coupon_card_side_a, this, true);
        cardImage = (ImageView)findViewById(R.id.coupon_a_card_image);
        titleText = (TextView)findViewById(R.id.coupon_a_card_title);
        discountText = (TextView)findViewById(R.id.coupon_a_card_discount);
        descriptionText = (TextView)findViewById(R.id.coupon_a_card_descripiton);
        promoValueText = (TextView) findViewById(R.id.coupon_a_promo_value);
        openButton = (Button)findViewById(R.id.coupon_a_open_button);
        shareButton = (ImageButton)findViewById(R.id.coupon_a_share_button);
        turnButton = (ImageButton)findViewById(R.id.coupon_a_turn_button);
        updateContainer= (LinearLayout)findViewById(R.id.coupon_a_update_container);
        progressBar = (ProgressBar)findViewById(R.id.coupon_a_progress);
        progressImage = (ProgressBar)findViewById(R.id.coupon_a_progress_image);
        
    }
    
    /**
     * Redeemed state: the barcode, promo and open button are hidden, and the image mask reuses the
     * expired background with the redeemed text instead.
     */
    public final void showRedeemed() {
    	
    	
    	findViewById(R.id.coupon_a_redeemed_container).setVisibility(View.VISIBLE);
    	findViewById(R.id.coupon_a_barcode_container).setVisibility(View.GONE);
    	updateContainer.setVisibility(View.GONE);
    	findViewById(R.id.coupon_a_promo_title).setVisibility(View.GONE);
    	findViewById(R.id.coupon_a_promo_value).setVisibility(View.GONE);
    	openButton.setVisibility(View.GONE);
    	
    	findViewById(R.id.coupon_a_card_image_mask).setVisibility(View.VISIBLE);
    	findViewById(R.id.coupon_a_card_image_mask).setBackgroundResource(R.drawable.coupon_his_item_expired);
    	((TextView)findViewById(R.id.coupon_a_expired)).setText(R.string.coupon_card_side_a_redeemed);
    	((TextView)findViewById(R.id.coupon_a_expired)).invalidate();
    	
    }

    
    /**
     * Bind all elements displayed on screen & needed callback into this view.
     */
	public final void bind(Context context, CouponResult coupon, DbManager dataStore, String source) {
		// These fields are read later by the click listeners, so they must be set before any
		// listener is attached below.
		this.context = context;
		this.coupon = coupon;
		this.source = source;
		this.dataStore = dataStore;
		
		// request the coupon once and clear the flag
    	if (ProfileSession.headRequestPending) {
    		// The flag is cleared right after a single HEAD request, so binding another
    		// card does not send it again.
    		new HeadRequestTask().execute(coupon.getRawText());
    		ProfileSession.headRequestPending = false;
    	}
    	
    	
		setShareEnabled(true);
		
		titleText.setText(coupon.getTitleText());
		titleText.invalidate();
		discountText.setText(coupon.getDiscount());
		discountText.invalidate();
		
		// The label is shown by default here; the branches below hide it when there is nothing to
		// show.
		findViewById(R.id.coupon_a_expired).setVisibility(View.VISIBLE);
		// A null or empty title text marks a coupon with no usable content. Mask, label and
		// share are all suppressed.
		if (coupon.getTitleText() == null || "".equals(coupon.getTitleText())) {
			findViewById(R.id.coupon_a_card_image_mask).setVisibility(View.INVISIBLE);
			findViewById(R.id.coupon_a_expired).setVisibility(View.INVISIBLE);
			setShareEnabled(false);
		} else {
			setShareEnabled(true);
			if (coupon.isExpired()) {
				findViewById(R.id.coupon_a_card_image_mask).setVisibility(View.VISIBLE);
				findViewById(R.id.coupon_a_card_image_mask).setBackgroundResource(R.drawable.coupon_his_item_expired);
				((TextView)findViewById(R.id.coupon_a_expired)).setText(context.getResources().getString(R.string.coupon_expired));
				((TextView)findViewById(R.id.coupon_a_expired)).invalidate();
			}
			else {
				try {
					findViewById(R.id.coupon_a_card_image_mask).setVisibility(View.GONE);
					// Uses the default locale: abbreviated month, day, four-digit year, then a
					// trailing period.
					SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy.");
					String date = sdf.format(coupon.getExpiryDate());
					// An expiry time of exactly 0 ms means no expiry date, so the label is hidden
					// rather than showing the epoch.
					if (coupon.getExpiryDate().getTime() != 0) {
						((TextView)findViewById(R.id.coupon_a_expired)).setText(context.getResources().getString(R.string.coupon_expires) + " " + date);
						((TextView)findViewById(R.id.coupon_a_expired)).invalidate();
					}
					else {
						findViewById(R.id.coupon_a_expired).setVisibility(View.INVISIBLE);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					findViewById(R.id.coupon_a_expired).setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if (coupon.getDescription() != null && !"".equals(coupon.getDescription())) {
			descriptionText.setText(coupon.getDescription());
		}
		
		
		
		// Online coupons show the promo value and an open button labelled with the URL. Every
		// other type goes to the barcode path.
		if (coupon.getCouponType() == CouponType.ONLINE) {
			// visibilities
			findViewById(R.id.coupon_a_promo_title).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_a_promo_value).setVisibility(View.VISIBLE);
			
			// promo type & value
			String type = coupon.getPromoCode();
			// An empty or null promo keeps its space (INVISIBLE) so the layout does not shift.
			if (type != null) {
				promoValueText.setText(type);
				if (type.equals("")) {
					findViewById(R.id.coupon_a_promo_title).setVisibility(View.INVISIBLE);
					findViewById(R.id.coupon_a_promo_value).setVisibility(View.INVISIBLE);
				}
			} else {
				findViewById(R.id.coupon_a_promo_title).setVisibility(View.INVISIBLE);
				findViewById(R.id.coupon_a_promo_value).setVisibility(View.INVISIBLE);
			}
			
			openButton.setVisibility(View.VISIBLE);
			openButton.setText(coupon.getUrl());
		}
		else {
			if (!coupon.isRedeemed()) {
				// A barcode is drawn only when a format is set and the barcode value is non-empty. The
				// barcode value is the content that gets encoded.
				if (coupon.getBarcode() != null && coupon.getBarcode() != CouponResult.NO_BARCODE && coupon.getBarcodeValue() != null && !"".equals(coupon.getBarcodeValue())) {
					Bitmap bitmap = null;
					try {
						// Bitmap is full screen width and one sixth of screen height; for example,
						// a 1920 px tall screen gives a 320 px barcode.
						bitmap = BarcodeEncoder.encodeOrNull(coupon.getBarcodeValue(), coupon.getBarcode(),
	 							ProfileSession.getInstance().getWidth(), 
	 							ProfileSession.getInstance().getHeight() / 6); 
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// A failed encode leaves bitmap null and falls through to the same hidden
					// layout used when there is no barcode.
					if (bitmap != null) {
						findViewById(R.id.coupon_a_barcode_container).setVisibility(View.VISIBLE);
						((ImageView)findViewById(R.id.coupon_a_barcode_image)).setImageBitmap(bitmap);
						((TextView)findViewById(R.id.coupon_a_barcode_value)).setText(coupon.getBarcodeValue());
						findViewById(R.id.coupon_a_promo_title).setVisibility(View.GONE);
						findViewById(R.id.coupon_a_promo_value).setVisibility(View.GONE);
						openButton.setVisibility(View.GONE);
					} else {
						findViewById(R.id.coupon_a_promo_title).setVisibility(View.INVISIBLE);
						findViewById(R.id.coupon_a_promo_value).setVisibility(View.INVISIBLE);
						openButton.setVisibility(View.INVISIBLE);
						findViewById(R.id.coupon_a_barcode_container).setVisibility(View.GONE);
					}
				}
				else {
					findViewById(R.id.coupon_a_promo_title).setVisibility(View.INVISIBLE);
					findViewById(R.id.coupon_a_promo_value).setVisibility(View.INVISIBLE);
					openButton.setVisibility(View.INVISIBLE);
					findViewById(R.id.coupon_a_barcode_container).setVisibility(View.GONE);
				}
			}
			else {
				showRedeemed();
			}
		}
		
		// Attached even when the button is hidden, so a later visibility change needs no
		// rebinding.
		openButton.setOnClickListener(new CouponCardSideAOpenListener(this));
		
		// coupon promo value copy
		if (promoValueText.getText() != null && !"".equals(promoValueText.getText())) {
			promoValueText.setOnClickListener(new CouponCardSideACopyListener(this));
		}
		
		// loading card image
		Bitmap cached = ImageFileCache.loadImage(context.getExternalFilesDir(null), "coupon_" + String.valueOf(coupon.getTimestamp()));
		if (cached != null) {
			setCardImage(cached);
		}
		
		// Hides the "not updated" panel that showNotUpdated() may have shown on a reused view.
		updateContainer.setVisibility(View.GONE);
		updateContainer.requestFocus();
		
		// set UI validation
 		DisplayMetrics metrics = new DisplayMetrics();
 		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
 	 	// set image height
 	 	int width = metrics.widthPixels;
 	 	// Card image keeps a 202:640 aspect ratio. Multiplying before dividing keeps integer
 	 	// precision: 1080 px wide gives 1080*202/640 = 340 px.
 	 	cardImage.getLayoutParams().height = width * 202 / 640;
 	 	findViewById(R.id.coupon_a_card_image_conteiner).getLayoutParams().height = width * 202 / 640;
	}
	
	/**
	 * Placeholder state for a coupon whose data has not been loaded. The coupon field is left as
	 * it was.
	 */
	public final void showNotUpdated(Context context, String source) {
		this.context = context;
		this.source = source;
		
		cardImage.setImageResource(R.drawable.defaultcoupon);
		findViewById(R.id.coupon_a_card_image_mask).setVisibility(View.GONE);
		cardImage.requestFocus();
		
		findViewById(R.id.coupon_a_expired).setVisibility(View.INVISIBLE);
		openButton.setVisibility(View.GONE);
		setShareEnabled(false);

		
		findViewById(R.id.coupon_a_promo_title).setVisibility(View.INVISIBLE);
		findViewById(R.id.coupon_a_promo_value).setVisibility(View.INVISIBLE);
		
		updateContainer.setVisibility(View.VISIBLE);
		updateContainer.requestFocus();
		updateContainer.invalidate();
		
		descriptionText.setText(context.getResources().getString(R.string.coupon_not_update_description));
		descriptionText.invalidate();
		
		// set UI validation
 		DisplayMetrics metrics = new DisplayMetrics();
 		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
 	 	// set image height
 	 	int width = metrics.widthPixels;
 	 	cardImage.getLayoutParams().height = width * 202 / 640;
 	 	findViewById(R.id.coupon_a_card_image_conteiner).getLayoutParams().height = width * 202 / 640;
	}
	
	/**
	 * A null image falls back to the default coupon drawable, so the card never shows an empty
	 * image.
	 */
	public final void setCardImage(Bitmap image) {
		if (image != null) {
			cardImage.setImageBitmap(image);
		} else {
			cardImage.setImageResource(R.drawable.defaultcoupon);
		}
	}
	
}
