package com.torlelia.barcode.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.R;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;

import java.text.SimpleDateFormat;

/**
 * Back face of a coupon card: date, merchant location, terms, delete and redeem. bind() or
 * bindWithSideA() must run first, because every other method reads coupon and context.
 */
public class CouponCardSideB extends RelativeLayout {
	
	/** Result associated with this card. */
	CouponResult coupon;
	
	/** Where the card was opened from, such as "HISTORY". */
	String source;
	
	/** Contex of application. */
	Context context;
	
	/** Local database facility. */
	DbManager dataStore;
	
	/** Side A */
	CouponCardSideA sideA;
	
	// UI
    private TextView dateText;
    private LinearLayout locationContainer;
    private TextView locationText;
    private TextView termsText;
    private ImageButton deleteButton;
    public ImageButton turnButton;
    
    
    
    /**
	 * Class public constructor used when the view is created from code.
	 * @param context
	 */
	public CouponCardSideB(Context context) {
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
    public CouponCardSideB(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }
    
    /**
     * Load layout resources.
     */
    private void initViews() {
        //inflating view with nested elements from Layout resources
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.coupon_card_side_b, this, true);
        
        dateText = (TextView)findViewById(R.id.coupon_b_date);
        locationContainer = (LinearLayout)findViewById(R.id.coupon_b_location_container);
        locationText = (TextView)findViewById(R.id.coupon_b_location_text);
        termsText = (TextView)findViewById(R.id.coupon_b_terms_text);
        deleteButton = (ImageButton)findViewById(R.id.coupon_b_delete_button);
        turnButton = (ImageButton)findViewById(R.id.coupon_b_turn_button);
    }
    
    /**
     * Only in-store coupons can show a location and a redeem button. Redeem also requires an offer
     * id greater than 0.
     */
    private void updateDetails() {		
		
    	if (coupon.getCouponType() != CouponType.IN_STORE) {
			locationContainer.setVisibility(View.GONE);
			findViewById(R.id.coupon_b_redeem_container).setVisibility(View.GONE);
		}
		else {
			if (coupon.getLocation() == null || "".equals(coupon.getLocation())) {
				locationContainer.setVisibility(View.GONE);
			}
			else {
				locationContainer.setVisibility(View.VISIBLE);
				locationText.setText(coupon.getLocation());
			}
			
			if (coupon.getOfferId() > 0) {
				showRedeemButton();
			}
			else {
				findViewById(R.id.coupon_b_redeem_container).setVisibility(View.GONE);
			}
		}
		
    	// The redeemed date is shown with the "updated" label. With no date the row stays
    	// INVISIBLE so the layout keeps its height.
    	if (coupon.getRedeemedDate() != null) {
    		dateText.setVisibility(View.VISIBLE);
    		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy.");
			dateText.setText(context.getString(R.string.coupon_card_updated) + " " + sdf.format(coupon.getRedeemedDate()) );
    	}
    	else {
    		dateText.setVisibility(View.INVISIBLE);
    	}
		termsText.setText(coupon.getTerms());
		
	}
    
 /**
  * setOnClickListener replaces any earlier listener, so repeated binds do not stack handlers.
  */
 private void bindListeners() {
    	
    	deleteButton.setOnClickListener(new CouponCardSideBDeleteListener(this));
    	findViewById(R.id.coupon_b_redeem_button).setOnClickListener(new CouponCardSideBRedeemListener(this));
		
	}
 
	/**
	 * Asks the user to confirm redeeming the coupon.
	 */
	void showRedeemDialog() {
		// The dialog cannot be dismissed without a choice. Redeem is the negative button and
		// cancel the neutral one, so their listeners must stay paired this way.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.redeem_dialog_title);
		builder.setIcon(R.drawable.warning_ico);
		builder.setMessage(R.string.redeem_dialog_message);
		builder.setNegativeButton(R.string.redeem_dialog_btn_redeem, new CouponCardSideBDialogRedeemListener(this));
		builder.setNeutralButton(R.string.redeem_dialog_btn_cancel, new CouponCardSideBDialogCancelListener(this));
		builder.setCancelable(false);
		builder.create().show();
	}
	 
	/**
	 * Three states: already redeemed shows a disabled button with the post text, not expired shows
	 * an enabled button, and expired hides the whole container.
	 */
	public final void showRedeemButton() {
		findViewById(R.id.coupon_b_redeem_container).setVisibility(View.VISIBLE);
		if (coupon.isRedeemed()) {
			findViewById(R.id.coupon_b_redeem_text).setVisibility(View.GONE);
			findViewById(R.id.coupon_b_redeem_btn_image).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.coupon_b_redeem_btn_text)).setText(R.string.coupon_card_redeem_posttext);
			findViewById(R.id.coupon_b_redeem_button).setEnabled(false);
		} 
		else if (!coupon.isExpired()) {
			findViewById(R.id.coupon_b_redeem_text).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_b_redeem_btn_image).setVisibility(View.GONE);
			((TextView)findViewById(R.id.coupon_b_redeem_btn_text)).setText(R.string.coupon_card_redeem_pretext);
			findViewById(R.id.coupon_b_redeem_button).setEnabled(true);
		}
		else {	
			findViewById(R.id.coupon_b_redeem_container).setVisibility(View.GONE);
		}
	}
	
	/**
     * Bind all elements displayed on screen & needed callback into this view.
     */
	public final void bind(Context context, CouponResult coupon, DbManager dataStore, String source) {
		this.context = context;
		this.coupon = coupon;
		this.source = source;
		this.dataStore = dataStore;
		
		// updateDetails() reads context, so the fields above must be assigned first.
		updateDetails();
		bindListeners();
	}
	
	/**
     * Bind all elements displayed on screen & needed callback into this view,
     * keeping a reference to the front side of the card.
     */
	public final void bindWithSideA(Context context, CouponResult coupon, DbManager dataStore, String source, CouponCardSideA sideA) {
		// Same as bind(), but also keeps the front side. Plain bind() leaves sideA as it was.
		this.context = context;
		this.coupon = coupon;
		this.source = source;
		this.dataStore = dataStore;
		this.sideA = sideA;
		
		updateDetails();
		bindListeners();
	}

}
