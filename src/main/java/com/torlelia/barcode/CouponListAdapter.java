/*
 * Builds the rows of the coupon history list from the fragment's coupons field, read directly on
 * every call. getView casts each entry to ParsedResult and binds only COUPON entries through
 * createView. createView sizes each row to the screen width, picks a redeemed, expired, normal or
 * not-yet-updated look, loads the background artwork and attaches fresh click listeners on every
 * bind. getFilter hands out one filter object for the adapter's lifetime.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.imageloader.ImageLoader;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;
import com.torlelia.barcode.result.ParsedResult;

import java.text.SimpleDateFormat;

final class CouponListAdapter extends BaseAdapter implements Filterable {

    final CouponHistoryFragment fragment;
    private CouponFilter filter;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CouponListAdapter(final CouponHistoryFragment fragment, final Context context) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        // One image loader per adapter, built from the database's code count.
        imageLoader = new ImageLoader(context, DbManager.getInstance(fragment.getActivity()).countCodes());
    }

    private View createView(final int position, final View convertView) {
        final CouponResult couponResult = (CouponResult) fragment.coupons
                .get(position);
        // A coupon with no title text is treated as not yet updated and gets the placeholder
        // row.
        boolean hasTitle = true;
        if ((couponResult.getTitleText() == null)
                || "".equals(couponResult.getTitleText())) {
            hasTitle = false;
            // Binding such a row also sets the global ProfileSession.headRequestPending flag.
            ProfileSession.headRequestPending = true;
        }

        final HistoryRowHolder holder;
        View itemView = convertView;

        // Rows tagged by general result or business-card holders are re-inflated; any other tag is
        // taken to be a HistoryRowHolder.
        if ((itemView == null) || (itemView.getTag() instanceof ResultViewHolder)
                || (itemView.getTag() instanceof BizCardViewHolder)) {
            itemView = inflater.inflate(R.layout.historyitem_coupon, null);
            itemView.setClickable(true);
            holder = new HistoryRowHolder();
            holder.item = (CouponResult) fragment.coupons.get(position);
            holder.title = (TextView) itemView
                    .findViewById(R.id.coupon_item_title);
            holder.subtitle = (TextView) itemView
                    .findViewById(R.id.coupon_item_discount);
            holder.expiredView = (TextView) itemView.findViewById(R.id.coupon_item_expired);
            holder.dateView = (TextView) itemView.findViewById(R.id.coupon_item_Date);
            holder.layout = (RelativeLayout) itemView
                    .findViewById(R.id.coupon_rl_background);
            holder.content = (TextView) itemView
                    .findViewById(R.id.coupon_item_contentType);

            holder.locationButton = (ImageButton) itemView
                    .findViewById(R.id.coupon_item_Location);

            itemView.setTag(holder);

        } else {
            holder = (HistoryRowHolder) itemView.getTag();
        }

        // Screen width is read on every bind, and the container and the background layout both get
        // the same height.
        final DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // Row height keeps the 640x202 aspect ratio of the coupon artwork
        final int height = ((metrics.widthPixels * 202)
                / 640);
        // For a screen 1080 pixels wide, 1080 * 202 / 640 gives 340 after integer division.
        itemView.findViewById(R.id.coupon_item_container).getLayoutParams().height = height;
        holder.layout.getLayoutParams().height = height;

        String date = "";
        try {
            // Any exception while formatting, for example a missing date, leaves the date text
            // empty.
            date = new SimpleDateFormat("MMM d, yyyy, HH:mm")
            .format(couponResult.getDate());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        holder.dateView.setText(date);
        holder.content.setText(couponResult.getCategoryLabel());

        if (hasTitle) {
            // Redemption is checked before expiry, so an in-store coupon that is both redeemed and
            // expired shows the redeemed label.
            if (couponResult.getCouponType() == CouponType.IN_STORE
                    && couponResult.isRedeemed()) {
                itemView.findViewById(R.id.coupon_item_expired).setVisibility(
                        View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.coupon_item_expired))
                .setText(R.string.coupon_card_side_a_redeemed);
                itemView.findViewById(R.id.coupon_item_container)
                .setBackgroundResource(
                        R.drawable.coupon_his_item_expired);
            } else if (couponResult.isExpired()) {
                itemView.findViewById(R.id.coupon_item_expired).setVisibility(
                        View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.coupon_item_expired))
                .setText(R.string.coupon_expired);
                itemView.findViewById(R.id.coupon_item_container)
                .setBackgroundResource(
                        R.drawable.coupon_his_item_expired);
            } else {
                // The label is hidden and the gradient restored here because a recycled row may
                // still carry an expired look.
                itemView.findViewById(R.id.coupon_item_expired).setVisibility(
                        View.INVISIBLE);
                itemView.findViewById(R.id.coupon_item_container)
                .setBackgroundResource(
                        R.drawable.coupon_his_item_gradient);
            }

            // A trailing space is appended to both title and discount, and String.valueOf shows a
            // null discount as "null".
            holder.title
            .setText(new StringBuilder(String.valueOf(couponResult
                    .getTitleText())).append(" ").toString());
            holder.subtitle
            .setText(new StringBuilder(String.valueOf(couponResult
                    .getDiscount())).append(" ").toString());
            holder.item = couponResult;

            // Background artwork is keyed by "coupon_" plus the coupon's timestamp, as CouponLoadTask
            // saves it; for example, timestamp 7 gives "coupon_7".
            imageLoader.displayBackground("coupon_"+couponResult.getTimestamp(), holder.layout);
        }

        else {
            // Placeholder path: the default artwork goes on the inner layout and the container
            // background is removed, undoing whatever look a recycled row carried.
            holder.title.setText(fragment.getResources().getString(
                    R.string.coupon_not_update_title));
            holder.subtitle.setText("");
            holder.item = couponResult;
            itemView.findViewById(R.id.coupon_item_expired).setVisibility(
                    View.INVISIBLE);
            holder.layout.setBackgroundResource(R.drawable.defaultcoupon);
            itemView.findViewById(R.id.coupon_item_container)
            .setBackgroundDrawable(null);
        }

        // For a coupon without a valid location the listener is cleared, so a recycled row does
        // not open another coupon's map.
        if (couponResult.isValidLocation()) {
            holder.locationButton
            .setImageResource(R.drawable.location_active);
            holder.locationButton
            .setOnClickListener(new CouponListMapClickListener(this, couponResult));
        } else {
            holder.locationButton.setImageResource(R.drawable.location_coupon);
            holder.locationButton.setOnClickListener(null);
        }

        holder.locationButton.requestFocus();
        // A new listener is attached on every bind, so it always carries the coupon at this
        // position.
        itemView.setOnClickListener(new CouponItemClickListener(this, couponResult,
                holder));

        return itemView;
    }

    @Override
    public final int getCount() {
        return fragment.coupons.size();
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new CouponFilter(this);
        }
        return filter;
    }

    @Override
    public final Object getItem(final int position) {
        return position;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View currentView = convertView;
        // Every entry must be a ParsedResult or the cast throws; non-coupon entries get
        // convertView back unchanged.
        final ParsedResult item = (ParsedResult) fragment.coupons.get(position);
        if (item.getType() == ContentType.COUPON) {
            currentView = createView(position, currentView);
        }
        return currentView;
    }
}
