/*
 * Builds the rows of the contact history list from the fragment's contacts field, which is read
 * directly on every call, so replacing that list and calling notifyDataSetChanged refreshes the
 * view. getView binds only entries that are BizCardResult. createView reuses a row when its tag
 * allows it, fills in name, company details, date, category and profile image, and wires the row
 * and its location button to their listeners. getFilter hands out one ContactFilter for the
 * adapter's lifetime.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.imageloader.ImageLoader;
import com.torlelia.barcode.imageloader.ImageType;
import com.torlelia.barcode.result.BizCardResult;

import java.text.SimpleDateFormat;

final class ContactListAdapter extends BaseAdapter implements Filterable {

    final ContactHistoryFragment fragment;
    private ContactFilter         filter;
    private LayoutInflater         inflater;
    private ImageLoader           imageLoader;

    public ContactListAdapter(final ContactHistoryFragment fragment, final Context context) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        // One image loader per adapter, built from the database's code count.
        imageLoader = new ImageLoader(context, DbManager.getInstance(fragment.getActivity())
                        .countCodes());
    }

    private View createView(final int position, final View convertView) {
        final ContactViewHolder holder;
        View itemView = convertView;

        // A missing view, or one tagged by a coupon or general result row, is replaced by a fresh
        // business-card row; any other tag is taken to be a ContactViewHolder.
        if ((itemView == null) || (itemView.getTag() instanceof CouponViewHolder)
                || (itemView.getTag() instanceof ResultViewHolder)) {
            itemView = inflater.inflate(R.layout.historyitem_biz_card, null);
            itemView.setClickable(true);
            holder = new ContactViewHolder();

            holder.nameView = (TextView) itemView.findViewById(R.id.hibc_name);
            holder.titleView = (TextView) itemView.findViewById(R.id.hibc_company_title);
            holder.companyView = (TextView) itemView.findViewById(R.id.hibc_company_name);

            holder.bizCard = (BizCardResult) fragment.contacts.get(position);
            holder.dateView = (TextView) itemView.findViewById(R.id.hibcDate);
            holder.image = (ImageView) itemView.findViewById(R.id.hibc_contact_image);
            holder.contentTypeView = (TextView) itemView.findViewById(R.id.hibcContentType);
            holder.locationButton = (ImageButton) itemView.findViewById(R.id.hibcLocation);

            itemView.setTag(holder);
            // The row listener is attached only when the row is inflated and is then shared across
            // rebinds through the holder.
            itemView.setOnClickListener(new ContactItemClickListener(this, holder));
        } else {
            holder = (ContactViewHolder) itemView.getTag();
        }

        final BizCardResult bizCardResult = (BizCardResult) fragment.contacts.get(position);
        String date = "";
        try {
            // The pattern gives a month abbreviation in the default locale, day, year and 24-hour
            // time; any exception while formatting leaves the date empty.
            date = new SimpleDateFormat("MMM d, yyyy, HH:mm")
            .format(bizCardResult.getDate());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        holder.dateView.setText(date);
        // Date and category are set on both the named and the placeholder paths, so a recycled row
        // never keeps them from another card.
        holder.contentTypeView.setText(bizCardResult.getCategoryLabel());

        // Set on every bind, reused row or not, because the row's ContactItemClickListener reads
        // the card from this holder.
        holder.bizCard = bizCardResult;

        // Cards without a name are shown as not yet updated: a placeholder avatar, the update
        // message in the title slot, and the name and company hidden.
        if (bizCardResult.hasName()) {

            // Images are keyed by "biz_card_" plus the card's timestamp, as BizCardLoadTask saves
            // them; for example, timestamp 42 gives "biz_card_42".
            imageLoader.displayImage("biz_card_"+bizCardResult.getTimestamp(), holder.image, ImageType.CONTACT);
            holder.nameView.setVisibility(View.VISIBLE);
            // String.valueOf and append both turn a null name part into the text "null".
            holder.nameView.setText(new StringBuilder(
                    String.valueOf(bizCardResult.getFirstName())).append(" ")
            .append(bizCardResult.getLastName()).toString());
            // titleView carries the company title and companyView the company name.
            if ((bizCardResult.getCompanyTitle() != null)
                    && !"".equals(bizCardResult.getCompanyTitle())) {
                holder.titleView.setText(bizCardResult.getCompanyTitle());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            holder.companyView.setVisibility(View.VISIBLE);
            if ((bizCardResult.getCompanyName() != null)
                    && !"".equals(bizCardResult.getCompanyName())) {
                holder.companyView.setText(bizCardResult.getCompanyName());
            } else {
                // Cleared explicitly because a recycled row may still show another card's
                // company name.
                holder.companyView.setText("");
            }
        } else {
            // INVISIBLE keeps the name's space in the layout, unlike GONE.
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.drawable.avatar_contact);

            holder.titleView.setText(fragment
                    .getString(R.string.biz_card_update));
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.invalidate();

            holder.companyView.setVisibility(View.INVISIBLE);
        }

        // For a card without a valid location the listener is cleared, so a recycled row does not
        // open another card's map.
        if (bizCardResult.isValidLocation()) {
            holder.locationButton
            .setImageResource(R.drawable.location_active);
            holder.locationButton
            .setOnClickListener(new ContactMapClickListener(this, bizCardResult));
        } else {
            holder.locationButton.setImageResource(R.drawable.location);
            holder.locationButton.setOnClickListener(null);
        }

        holder.locationButton.requestFocus();
        return itemView;
    }

    @Override
    public final int getCount() {
        // Counts the displayed list, which after a search is the filtered subset.
        return fragment.contacts.size();
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter(this);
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
        // Entries that are not BizCardResult get convertView back unchanged, which may be null.
        if (fragment.contacts.get(position) instanceof BizCardResult) {
            currentView = createView(position, currentView);
        }
        return currentView;
    }
}
