/*
 * Binds the scan history list to rows of three kinds: coupons, business cards and every other
 * parsed code. getView picks the kind per position, and each kind has its own layout and view
 * holder stored as the row's tag. A recycled row is reused only when its tag is not one of the
 * other two holder types; otherwise a fresh row is inflated. Thumbnails for cards and codes come
 * from an ImageLoader keyed by a prefix plus the item's timestamp, while coupon backgrounds are
 * read through ImageFileCache.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.imageloader.ImageLoader;
import com.torlelia.barcode.imageloader.ImageType;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;
import com.torlelia.barcode.result.ParsedResult;

import java.text.SimpleDateFormat;

final class HistoryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Built once with the item count present at construction; biz card and code rows request their
	 * thumbnails from it by key.
	 */
	private ImageLoader imageLoader;
	/**
	 * Source of the items and also of the window metrics, resources, strings and external files
	 * directory used while binding rows.
	 */
	final History history;
	
	
	public HistoryAdapter(History history, Context context) {
            this.history = history;
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(context, history.items.size());
    }
	
    public int getCount() {
            return history.items.size();
    }

    /**
     * Returns the position itself as an Integer rather than the history entry; callers needing the
     * entry must read history.items.
     */
    public Object getItem(int position) {
            return position;
    }

    public long getItemId(int position) {
            return position;
    }
    
    /**
     * Binds a coupon row; the item at position must be a CouponResult or the cast throws
     * ClassCastException. Having non-empty title text marks the coupon as updated, and that flag
     * chooses between full rendering and a placeholder.
     */
    private View createCouponView(int position, View convertView) {
                    
    	CouponItemHolder holder = null;
        boolean updated = true;
        CouponResult cr = (CouponResult) history.items.get(position);
        
        // A coupon without title text counts as not updated and, as a side effect of drawing
        // it, sets ProfileSession.headRequestPending.
        if (cr.getTitleText() == null || cr.getTitleText().equals("")) {
        	updated = false;
        	ProfileSession.headRequestPending = true;
        }
        
	   	// A fresh layout is inflated when nothing is recycled or the recycled row belongs to a biz
	   	// card or plain code; any other tag is taken to be a CouponItemHolder.
	   	if (convertView == null || convertView.getTag() instanceof CodeItemHolder || convertView.getTag() instanceof BizCardItemHolder) {
	     	   
            convertView = inflater.inflate(R.layout.historyitem_coupon, null);
            convertView.setClickable(true);
            
            holder = new CouponItemHolder();
            
            holder.item = (CouponResult) history.items.get(position);
            
            holder.titleView = (TextView) convertView.findViewById(R.id.coupon_item_title);
            holder.discountView = (TextView) convertView.findViewById(R.id.coupon_item_discount);
            holder.expiredView = (TextView) convertView.findViewById(R.id.coupon_item_expired);
            holder.dateView = (TextView) convertView.findViewById(R.id.coupon_item_Date);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.coupon_rl_background);
            holder.contentTypeView = (TextView) convertView.findViewById(R.id.coupon_item_contentType);
            holder.locationButton = (ImageButton) convertView.findViewById(R.id.coupon_item_Location);
            
            convertView.setTag(holder);
	    } else {
	    	holder = (CouponItemHolder) convertView.getTag();
        }
       
	    DisplayMetrics metrics = new DisplayMetrics();  
        history.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height keeps a 640:202 width-to-height ratio against the screen width, with integer
        // division; a 720-pixel-wide screen gives 720 * 202 / 640 = 227 pixels, applied to both
        // container and background.
        int height = metrics.widthPixels * 202 / 640;
        View cip = convertView.findViewById(R.id.coupon_item_container);
        cip.getLayoutParams().height = height;
        holder.background.getLayoutParams().height = height;
	        
		String date = "";
		
		// Any exception while formatting is printed and leaves the date text empty instead of
		// failing the row.
		try {
			date = new SimpleDateFormat("MMM d, yyyy, HH:mm").format(cr.getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.dateView.setText(date);
	    holder.contentTypeView.setText(cr.getCategoryLabel());
        
	    // A redeemed in-store coupon is checked before expiry, so it shows the redeemed label even
	    // if also expired; both cases use the expired background, and only a live coupon hides the
	    // label and gets the gradient.
	    if (updated) {       
	    	if (cr.getCouponType() == CouponType.IN_STORE && cr.isRedeemed()) {
	    		convertView.findViewById(R.id.coupon_item_expired).setVisibility(View.VISIBLE);
	    		((TextView) convertView.findViewById(R.id.coupon_item_expired)).setText(R.string.coupon_card_side_a_redeemed);
                convertView.findViewById(R.id.coupon_item_container).setBackgroundResource(R.drawable.coupon_his_item_expired);
	    	} else {
	    		if (cr.isExpired()) {
	    			convertView.findViewById(R.id.coupon_item_expired).setVisibility(View.VISIBLE);
	    			((TextView) convertView.findViewById(R.id.coupon_item_expired)).setText(R.string.coupon_expired);
	    			convertView.findViewById(R.id.coupon_item_container).setBackgroundResource(R.drawable.coupon_his_item_expired);
	    		} else {
	    			convertView.findViewById(R.id.coupon_item_expired).setVisibility(View.INVISIBLE);
	    			convertView.findViewById(R.id.coupon_item_container).setBackgroundResource(R.drawable.coupon_his_item_gradient);
	    		}
	    	}
	    
	    	holder.titleView.setText(new StringBuilder(String.valueOf(cr.getTitleText())).append(" ").toString());
	        holder.discountView.setText(new StringBuilder(String.valueOf(cr.getDiscount())).append(" ").toString());
	        holder.item = cr;
	        
	        // The image is looked up in the external files directory under coupon_ plus the
	        // timestamp; when none loads the default drawable is set, so a recycled row never
	        // keeps another coupon's image.
	        final Bitmap b = ImageFileCache.loadImage(history.getExternalFilesDir(null), "coupon_" + cr.getTimestamp());
	        if (b != null) {
	        	holder.background.setBackgroundDrawable(new BitmapDrawable(history.getResources(), b));
	        } else {
	        	holder.background.setBackgroundResource(R.drawable.defaultcoupon);
	        }
	    } else {
	    	// The placeholder resets every field the updated branch sets, including the container
	    	// background, because the row may be recycled from a fully drawn coupon.
	    	holder.titleView.setText(history.getResources().getString(R.string.coupon_not_update_title));
            holder.discountView.setText("");
            convertView.findViewById(R.id.coupon_item_expired).setVisibility(View.INVISIBLE);
            holder.background.setBackgroundResource(R.drawable.defaultcoupon);
            convertView.findViewById(R.id.coupon_item_container).setBackgroundDrawable(null);
	    }
   
    	// Both branches set the icon and the listener, clearing it when the location is invalid,
    	// so a recycled row never keeps a previous item's map action.
    	if (cr.isValidLocation()) {
    		holder.locationButton.setImageResource(R.drawable.location_active);
    		holder.locationButton.setOnClickListener(new CouponMapClickListener(this, cr));
    	} else {
    		holder.locationButton.setImageResource(R.drawable.location_coupon);
    		holder.locationButton.setOnClickListener(null);
    	}
    	
       	holder.locationButton.requestFocus();
        // Unlike the other two kinds, coupon rows get a new click listener bound to the item on
        // every bind rather than once at inflation.
        convertView.setOnClickListener(new CouponResultClickListener(this, cr));
      
        return convertView;
    }
    
    /**
     * Binds a BizCardResult row; the cast throws if the item is another type. The click listener
     * is created once at inflation and given the holder, so holder.item is reassigned below on
     * every bind to follow the current position.
     */
    private View createBizCardView(int position, View convertView) {
 	
    	BizCardItemHolder holder = null;
    	    	
    	if (convertView == null || convertView.getTag() instanceof CodeItemHolder || convertView.getTag() instanceof CouponItemHolder) {
      	   
            convertView = inflater.inflate(R.layout.historyitem_biz_card, null);
            convertView.setClickable(true);
           
            holder = new BizCardItemHolder();
            
            holder.nameView = (TextView) convertView.findViewById(R.id.hibc_name);
            holder.titleView = (TextView) convertView.findViewById(R.id.hibc_company_title);
            holder.companyView = (TextView) convertView.findViewById(R.id.hibc_company_name);            
            holder.item = (BizCardResult) history.items.get(position);
            holder.dateView = (TextView) convertView.findViewById(R.id.hibcDate);
            holder.image = (ImageView) convertView.findViewById(R.id.hibc_contact_image);
            holder.contentTypeView = (TextView) convertView.findViewById(R.id.hibcContentType);
            holder.locationButton = (ImageButton) convertView.findViewById(R.id.hibcLocation);
           
            convertView.setTag(holder);
         
            convertView.setOnClickListener(new BizCardItemClickListener(this, holder));
        } else {
        	holder = (BizCardItemHolder) convertView.getTag();
        }
        
        BizCardResult cr = (BizCardResult) history.items.get(position);
        
		String date = "";
		   
		try {
			date = new SimpleDateFormat("MMM d, yyyy, HH:mm").format(cr.getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		   
		holder.dateView.setText(date);
		holder.contentTypeView.setText(cr.getCategoryLabel());
		holder.item = cr;
        
        // A card with a name shows its contact thumbnail, full name and company details; one
        // without shows the default avatar and an update prompt in the title slot, hiding name and
        // company.
        if (cr.hasName()) {
        	final String bitmapKey = new StringBuilder("biz_card_").append(cr.getTimestamp()).toString();
        	imageLoader.displayImage(bitmapKey, holder.image, ImageType.CONTACT);
 	  
        	holder.nameView.setVisibility(View.VISIBLE);
        	holder.nameView.setText(new StringBuilder(String.valueOf(cr.getFirstName())).append(" ").append(cr.getLastName()).toString());
            // An empty or null company title hides the title view with GONE, freeing its space,
            // whereas the company view stays visible and is only emptied.
            if (cr.getCompanyTitle() != null && !cr.getCompanyTitle().equals("")) {
            	holder.titleView.setText(cr.getCompanyTitle()); 
            	holder.titleView.setVisibility(View.VISIBLE);
            } else {
            	holder.titleView.setVisibility(View.GONE);
            }
            holder.companyView.setVisibility(View.VISIBLE);
            if (cr.getCompanyName() != null && !cr.getCompanyName().equals("")) {
            	holder.companyView.setText(cr.getCompanyName());
            } else {
            	holder.companyView.setText("");
            }

        } else {
		    holder.nameView.setVisibility(View.INVISIBLE);
	        holder.image.setImageResource(R.drawable.avatar_contact);
	        
	        holder.titleView.setText(history.getString(R.string.biz_card_update));
	        holder.titleView.setVisibility(View.VISIBLE);
	        holder.titleView.invalidate();
	        
	        holder.companyView.setVisibility(View.INVISIBLE);
        }
        
        if (cr.isValidLocation()) {
        	holder.locationButton.setImageResource(R.drawable.location_active);
        	holder.locationButton.setOnClickListener(new BizCardMapClickListener(this, cr));
        	
        }        
        else {
        	holder.locationButton.setImageResource(R.drawable.location);        	
        	holder.locationButton.setOnClickListener(null);
        }

        holder.locationButton.requestFocus();
    		
        return convertView;
    }
    

    /**
     * Coupons are detected by content type and biz cards by class, so an item reporting COUPON
     * takes the coupon path whatever its class.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ParsedResult pr = (ParsedResult) history.items.get(position);
    	if(pr.getType() == ContentType.COUPON) {
    		convertView = createCouponView(position, convertView);
    	} else if(history.items.get(position) instanceof BizCardResult) {
    		convertView = createBizCardView(position, convertView);
    	} else {
    		 // Every other item is bound here with a CodeItemHolder, following the same
    		 // inflate-or-reuse and listener-on-holder pattern as biz cards.
    		 CodeItemHolder holder = null;
             
        	   if (convertView == null || convertView.getTag() instanceof CouponItemHolder || convertView.getTag() instanceof BizCardItemHolder) {
        	   
                convertView = inflater.inflate(R.layout.historyitem, null);
                convertView.setClickable(true);
               
                holder = new CodeItemHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.lblContent);
                holder.item = (ParsedResult) history.items.get(position);
                holder.dateView = (TextView) convertView.findViewById(R.id.lblDate);
                holder.image = (ImageView) convertView.findViewById(R.id.lbl_code_image);
                holder.contentTypeView = (TextView) convertView.findViewById(R.id.lblContentType);
                holder.locationButton = (ImageButton) convertView.findViewById(R.id.lblLocation);
               
                convertView.setTag(holder);
                convertView.setOnClickListener(new CardResultClickListener(this, holder));
             
            } else {
            	holder = (CodeItemHolder) convertView.getTag();
            }
            
            ParsedResult cr = (ParsedResult) history.items.get(position);          
            String date = "";
           
    		try {
    			date = new SimpleDateFormat("MMM d, yyyy, HH:mm").format(cr.getDate());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		holder.dateView.setText(date);
    		holder.contentTypeView.setText(cr.getCategoryLabel());
    	
            // Full text is preferred; an empty or null value falls back to the raw text.
            String t = cr.getFullText();
            
            if ("".equals(t) || t == null) {
            	t = cr.getRawText();
            }
            
            // Texts of 180 characters or more are cut to their first 177 characters plus three
            // dots; a 250-character text becomes 177 + 3 = 180 characters.
            if (t.length() < 180) {
            	holder.titleView.setText(t);
            } else {
            	final StringBuilder sb = new StringBuilder(t.substring(0, 177)).append("...");
            	holder.titleView.setText(sb.toString());
        	}

            holder.item = cr;
          
     
            // Code thumbnails use the key code_ plus the timestamp and are requested as PLAIN
            // images, unlike the CONTACT type used for cards.
            final String bitmapKey = new StringBuilder("code_").append(cr.getTimestamp()).toString(); 
       	 
       	    imageLoader.displayImage(bitmapKey, holder.image, ImageType.PLAIN);
               
            if (cr.isValidLocation()) {
            	holder.locationButton.setImageResource(R.drawable.location_active);
            	holder.locationButton.setOnClickListener(new CodeDisplayClickListener(this, cr));
            	
            }        
            else {
            	holder.locationButton.setImageResource(R.drawable.location);        	
            	holder.locationButton.setOnClickListener(null);
            }
            
            holder.locationButton.requestFocus(); 
    	}    	
  
        return convertView;
    }

}
