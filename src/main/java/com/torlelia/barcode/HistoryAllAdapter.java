/*
 * Builds history list rows from the fragment's items, which hold coupons, business cards and plain
 * results side by side. getView sends each entry to its bind step by type. Each bind step reuses
 * convertView only when its tag is the matching holder, then sets date, category, text, image and
 * location button. The constructors, getCount and the lazily made HistoryFilter all work on that
 * one fragment list. Listener classes get this adapter and reach the fragment and its activity
 * through its fragment field.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.imageloader.ImageLoader;
import com.torlelia.barcode.imageloader.ImageType;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;
import com.torlelia.barcode.result.ParsedResult;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter over fragment.items, a mixed list of coupons, business cards and plain results. Each
 * kind has its own layout and holder, and a recycled row is reused only for the same kind.
 */
final class HistoryAllAdapter extends BaseAdapter implements Filterable {
	/**
	 * Built in the constructors with the item count of that moment; nothing here rebuilds it when
	 * the list changes size.
	 */
	private ImageLoader imageLoader;
	/**
	 * Null until the first getFilter call.
	 */
	private HistoryFilter filter;
	/**
	 * Inflates all three row layouts from the constructor's context.
	 */
	private LayoutInflater inflater;
	/**
	 * Package visible so the click listeners can reach the fragment, its items and its activity.
	 */
	final HistoryAllFragment fragment;

	/**
	 * Makes the given list the fragment's items. The image loader is sized from the list length at
	 * construction.
	 */
	public HistoryAllAdapter(final HistoryAllFragment fragment, final Context context, final List list) {
		
		super();
		
		this.fragment = fragment;
		// The fragment now holds this same list object, not a copy, so later changes to it show up
		// in getCount and getView.
		fragment.items = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader(context, list.size());
		
	}

	/**
	 * Uses the fragment's current items, which must already be set.
	 */
	public HistoryAllAdapter(final HistoryAllFragment fragment, final Context context) {
		
		super();
		
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
		// fragment.items must not be null here, since size() is called on it at once.
		this.imageLoader = new ImageLoader(context, fragment.items.size());
		
	}

	/**
	 * Binds a business card entry; getView calls it only for a BizCardResult whose type is not
	 * COUPON.
	 */
	private View bindBizCardView(final int position, final View convertView) {
		BizCardViewHolder bizCardViewHolder;
		View view = convertView;
		final BizCardResult bizCardResult = (BizCardResult) this.fragment.items.get(position);

		String dateAsString = "";
		// A view tagged by a coupon or plain-result holder is not reused. A fresh business card
		// row is inflated instead.
		if (view == null || view.getTag() instanceof CouponViewHolder || view.getTag() instanceof ResultViewHolder) {
			
			// Inflated with no parent, so the row root takes no layout params from the list at
			// inflation.
			view = this.inflater.inflate(R.layout.historyitem_biz_card, null);
			view.setClickable(true);
			bizCardViewHolder = new BizCardViewHolder();
			bizCardViewHolder.nameView = (TextView) view.findViewById(R.id.hibc_name);
			bizCardViewHolder.titleView = (TextView) view.findViewById(R.id.hibc_company_title);
			bizCardViewHolder.companyView = (TextView) view.findViewById(R.id.hibc_company_name);
			bizCardViewHolder.bizCard = (BizCardResult) this.fragment.items.get(position);
			bizCardViewHolder.dateView = (TextView) view.findViewById(R.id.hibcDate);
			bizCardViewHolder.image = (ImageView) view.findViewById(R.id.hibc_contact_image);
			bizCardViewHolder.contentTypeView = (TextView) view.findViewById(R.id.hibcContentType);
			bizCardViewHolder.locationButton = (ImageButton) view.findViewById(R.id.hibcLocation);
			view.setTag(bizCardViewHolder);
			
			// The listener is attached once per inflated view. It reads holder.bizCard when
			// clicked, and that field is updated on every bind below.
			view.setOnClickListener(new BizCardClickListener(this, bizCardViewHolder));
			
		} else {
			// A recycled card row keeps its views and its click listener; only the data set below
			// changes.
			bizCardViewHolder = (BizCardViewHolder) view.getTag();
		}
		
		// A new SimpleDateFormat is built on every bind and uses the default locale for month
		// names.
		try {
			// If formatting throws, the row shows an empty date.
			dateAsString = new SimpleDateFormat("MMM d, yyyy, HH:mm").format(bizCardResult.getDate());
		} catch (final Exception exception) {
			exception.printStackTrace();
		}

		// Date and category are set outside the inflate branch, so a recycled row always gets this
		// entry's values.
		bizCardViewHolder.dateView.setText(dateAsString);
		bizCardViewHolder.contentTypeView.setText(bizCardResult.getCategoryLabel());
		bizCardViewHolder.bizCard = bizCardResult;
		
		// A card without a name shows the default avatar and the update prompt in place of the
		// contact fields.
		if (bizCardResult.hasName()) {
			
			// Each card's picture is keyed by its timestamp, so two cards share an image only if
			// their timestamps match.
			this.imageLoader.displayImage("biz_card_" + bizCardResult.getTimestamp(), bizCardViewHolder.image, ImageType.CONTACT);
			
			bizCardViewHolder.nameView.setVisibility(View.VISIBLE);
			bizCardViewHolder.nameView.setText(bizCardResult.getFirstName() + " " + bizCardResult.getLastName());
			
			// Null and empty titles are both hidden with GONE, which also drops the space the
			// title takes.
			if (bizCardResult.getCompanyTitle() != null && !"".equals(bizCardResult.getCompanyTitle())) {
				bizCardViewHolder.titleView.setText(bizCardResult.getCompanyTitle());
				bizCardViewHolder.titleView.setVisibility(View.VISIBLE);
			} else {
				bizCardViewHolder.titleView.setVisibility(View.GONE);
			}
			
			// Set visible on every bind because a recycled row may come from the no-name branch,
			// which hides it.
			bizCardViewHolder.companyView.setVisibility(View.VISIBLE);
			
			// Empty text is set explicitly so a recycled row does not keep an older company name.
			if (bizCardResult.getCompanyName() != null && !"".equals(bizCardResult.getCompanyName())) {
				bizCardViewHolder.companyView.setText(bizCardResult.getCompanyName());
			} else {
				bizCardViewHolder.companyView.setText("");
			}
			
		} else {
			
			// INVISIBLE keeps the name's space in the layout, unlike GONE.
			bizCardViewHolder.nameView.setVisibility(View.INVISIBLE);
			bizCardViewHolder.image.setImageResource(R.drawable.avatar_contact);
			bizCardViewHolder.titleView.setText(this.fragment.getString(R.string.biz_card_update));
			bizCardViewHolder.titleView.setVisibility(View.VISIBLE);
			// The title view is reused for the update prompt and invalidated so it redraws with
			// the new text.
			bizCardViewHolder.titleView.invalidate();
			bizCardViewHolder.companyView.setVisibility(View.INVISIBLE);
			
		}
		
		// The active icon and map listener are used only for items with a valid location.
		if (bizCardResult.isValidLocation()) {

			bizCardViewHolder.locationButton.setImageResource(R.drawable.location_active);
			// A new listener is made on every bind and holds this card, so the map opens the card
			// now shown in the row.
			bizCardViewHolder.locationButton.setOnClickListener(new HistoryAllBizCardMapClickListener(this, bizCardResult));

		} else {
			bizCardViewHolder.locationButton.setImageResource(R.drawable.location);
			// Clearing matters for a recycled row whose earlier card had a location and a
			// listener.
			bizCardViewHolder.locationButton.setOnClickListener(null);
		}

		bizCardViewHolder.locationButton.requestFocus();

		return view;
		
	}

	/**
	 * Binds a coupon entry; getView calls it for every entry whose type is COUPON, and the cast
	 * below expects a CouponResult.
	 */
	private View bindCouponView(final int position, final View convertView) {
		CouponViewHolder couponViewHolder;
		View view = convertView;
		final CouponResult couponResult = (CouponResult) this.fragment.items.get(position);
		
		// True only when the title text is neither null nor empty.
		final boolean hasContent = !(couponResult.getTitleText() == null || "".equals(couponResult.getTitleText()));

		if (!hasContent) {
			// A coupon without title text sets the global headRequestPending flag. This adapter never
			// clears it.
			ProfileSession.headRequestPending = true;
		}

		String dateAsString = "";
		// A view tagged by a plain-result or business card holder is not reused.
		if (view == null || view.getTag() instanceof ResultViewHolder || view.getTag() instanceof BizCardViewHolder) {
			
			view = this.inflater.inflate(R.layout.historyitem_coupon, null);
			view.setClickable(true);
			couponViewHolder = new CouponViewHolder();
			couponViewHolder.coupon = (CouponResult) this.fragment.items.get(position);
			couponViewHolder.titleView = (TextView) view.findViewById(R.id.coupon_item_title);
			couponViewHolder.discountView = (TextView) view.findViewById(R.id.coupon_item_discount);
			couponViewHolder.expiredView = (TextView) view.findViewById(R.id.coupon_item_expired);
			couponViewHolder.dateView = (TextView) view.findViewById(R.id.coupon_item_Date);
			couponViewHolder.background = (RelativeLayout) view.findViewById(R.id.coupon_rl_background);
			couponViewHolder.contentTypeView = (TextView) view.findViewById(R.id.coupon_item_contentType);
			couponViewHolder.locationButton = (ImageButton) view.findViewById(R.id.coupon_item_Location);
			view.setTag(couponViewHolder);
			
		} else {
			couponViewHolder = (CouponViewHolder) view.getTag();
		}

		// The screen width is read on every bind, so the row height tracks the current display
		// width; this needs the fragment attached to an activity.
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		this.fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Row height keeps a 202:640 ratio to the screen width, with integer division. For
		// example, 1080 px gives 1080*202/640 = 340 px.
		final int height = displayMetrics.widthPixels * 202 / 640;
		// The container and the background get the same height, so the two stay the same size.
		view.findViewById(R.id.coupon_item_container).getLayoutParams().height = height;

		couponViewHolder.background.getLayoutParams().height = height;
		
		try {
			dateAsString = new SimpleDateFormat("MMM d, yyyy, HH:mm").format(couponResult.getDate());
		} catch (final Exception exception) {
			exception.printStackTrace();
		}

		couponViewHolder.dateView.setText(dateAsString);
		
		couponViewHolder.contentTypeView.setText(couponResult.getCategoryLabel());
		
		// With title text, the coupon's state picks the label and the container background;
		// without it, a placeholder row is shown.
		if (hasContent) {
			
			// A redeemed in-store coupon takes precedence over expiry and shows the redeemed
			// label.
			if (couponResult.getCouponType() == CouponType.IN_STORE && couponResult.isRedeemed()) {
				
				// Redeemed and expired rows share the same label view and expired background; only
				// the label text differs.
				view.findViewById(R.id.coupon_item_expired).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.coupon_item_expired)).setText(R.string.coupon_card_side_a_redeemed);
				view.findViewById(R.id.coupon_item_container).setBackgroundResource(R.drawable.coupon_his_item_expired);
				
			} else if (couponResult.isExpired()) {
				
				view.findViewById(R.id.coupon_item_expired).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.coupon_item_expired)).setText(R.string.coupon_expired);
				view.findViewById(R.id.coupon_item_container).setBackgroundResource(R.drawable.coupon_his_item_expired);
				
			} else {
				
				// A current coupon hides the label but keeps its space, and uses the gradient
				// background.
				view.findViewById(R.id.coupon_item_expired).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.coupon_item_container).setBackgroundResource(R.drawable.coupon_his_item_gradient);
				
			}
			
			couponViewHolder.titleView.setText(couponResult.getTitleText() + " ");
			couponViewHolder.discountView.setText(couponResult.getDiscount() + " ");
			// Kept in the holder so the holder always matches the coupon bound now.
			couponViewHolder.coupon = couponResult;
			
			// The background image is looked up by the "coupon_" prefix plus the timestamp.
			this.imageLoader.displayBackground("coupon_" + couponResult.getTimestamp(), couponViewHolder.background);
			
		} else {
			
			// The placeholder title comes from resources, and the discount is emptied so a
			// recycled row drops its older value.
			couponViewHolder.titleView.setText(this.fragment.getResources().getString(R.string.coupon_not_update_title));
			couponViewHolder.discountView.setText("");
			couponViewHolder.coupon = couponResult;
			view.findViewById(R.id.coupon_item_expired).setVisibility(View.INVISIBLE);
			// The default coupon drawable is set directly, without the image loader.
			couponViewHolder.background.setBackgroundResource(R.drawable.defaultcoupon);
			// Removes the container background so only the default coupon image shows.
			view.findViewById(R.id.coupon_item_container).setBackgroundDrawable(null);
			
		}
		
		// Same location rule as card rows; the map listener holds this coupon.
		if (couponResult.isValidLocation()) {
			
			couponViewHolder.locationButton.setImageResource(R.drawable.location_active);
			couponViewHolder.locationButton.setOnClickListener(new HistoryAllCouponMapClickListener(this, couponResult));
			
		} else {
			// The inactive icon is the coupon variant, not the plain location icon used by the
			// other rows.
			couponViewHolder.locationButton.setImageResource(R.drawable.location_coupon);
			couponViewHolder.locationButton.setOnClickListener(null);
		}

		// Unlike the other row kinds, this listener is replaced on every bind, because it captures
		// this position's coupon.
		view.setOnClickListener(new CouponClickListener(this, couponResult, couponViewHolder));

		couponViewHolder.locationButton.requestFocus();
		return view;
		
	}

	/**
	 * Reads the fragment's list on every call, so it counts whatever list the fragment holds at
	 * that moment.
	 */
	@Override
	public final int getCount() {
		return this.fragment.items.size();
	}

	@Override
	public final Filter getFilter() {
		
		// Made once, then the same filter is returned on every call.
		if (this.filter == null) {
			this.filter = new HistoryFilter(this);
		}
		
		return this.filter;
	}

	@Override
	public final Object getItem(final int position) {
		// Returns the position itself, not the list entry.
		return position;
	}

	@Override
	public final long getItemId(final int position) {
		// The position doubles as the id, so ids follow list order and change when entries move.
		return position;
	}

	/**
	 * items at position must be a ParsedResult, since the type test casts it before any instanceof
	 * check.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		
		View view = convertView;
		
		// The content type COUPON is tested before the BizCardResult class check, so it decides
		// first.
		if (((ParsedResult) this.fragment.items.get(position)).getType() == ContentType.COUPON) {

			view = bindCouponView(position, view);

		} else if (this.fragment.items.get(position) instanceof BizCardResult) {

			view = bindBizCardView(position, view);

		} else {
			// Every other entry is bound as a plain result with the general history layout.
			ResultViewHolder resultViewHolder;
			final ParsedResult parsedResult = (ParsedResult) this.fragment.items.get(position);
			// Starts empty, so a failed format leaves the date blank, as in the other bind steps.
			String dateAsString = "";
			// A view tagged by a coupon or business card holder is not reused for a plain result.
			if (view == null || view.getTag() instanceof CouponViewHolder || view.getTag() instanceof BizCardViewHolder) {
				
				view = this.inflater.inflate(R.layout.historyitem, null);
				view.setClickable(true);
				resultViewHolder = new ResultViewHolder();
				resultViewHolder.titleView = (TextView) view.findViewById(R.id.lblContent);
				resultViewHolder.item = (ParsedResult) this.fragment.items.get(position);
				resultViewHolder.dateView = (TextView) view.findViewById(R.id.lblDate);
				resultViewHolder.image = (ImageView) view.findViewById(R.id.lbl_code_image);
				resultViewHolder.contentTypeView = (TextView) view.findViewById(R.id.lblContentType);
				resultViewHolder.locationButton = (ImageButton) view.findViewById(R.id.lblLocation);
				view.setTag(resultViewHolder);
				
				// The listener is made only when the row is inflated; it reads
				// resultViewHolder.item at click time.
				view.setOnClickListener(new CodeItemClickListener(this, resultViewHolder));
				
			} else {
				resultViewHolder = (ResultViewHolder) view.getTag();
			}
			
			try {
				dateAsString = new SimpleDateFormat("MMM d, yyyy, HH:mm").format(parsedResult.getDate());
			} catch (final Exception exception) {
				exception.printStackTrace();
			}

			resultViewHolder.dateView.setText(dateAsString);
			resultViewHolder.contentTypeView.setText(parsedResult.getCategoryLabel());
			String text = parsedResult.getFullText();

			// Falls back to the raw text when the display text is empty or null.
			if ("".equals(text) || text == null) {
				// The raw text must then be non-null, since its length is read next.
				text = parsedResult.getRawText();
			}

			// Text of 180 characters or more is cut to 177 plus "...", which gives exactly 180.
			if (text.length() < 180) {
				resultViewHolder.titleView.setText(text);
			} else {
				resultViewHolder.titleView.setText(text.substring(0, 177) + "...");
			}

			// Refreshes the entry that the row click listener will read for this bind.
			resultViewHolder.item = parsedResult;
			// Image keys use a per-kind prefix, such as "code_", "biz_card_" or "coupon_",
			// followed by the timestamp.
			this.imageLoader.displayImage("code_" + parsedResult.getTimestamp(), resultViewHolder.image, ImageType.PLAIN);
			
			if (parsedResult.isValidLocation()) {
				
				resultViewHolder.locationButton.setImageResource(R.drawable.location_active);
				// Same location rule as the other kinds; this listener holds the plain entry.
				resultViewHolder.locationButton.setOnClickListener(new CodeMapClickListener(this, parsedResult));
				
			} else {
				resultViewHolder.locationButton.setImageResource(R.drawable.location);
				resultViewHolder.locationButton.setOnClickListener(null);
			}
			
			resultViewHolder.locationButton.requestFocus();
			
		}
		
		return view;
	}
}
