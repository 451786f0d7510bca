/*
 * Shows the coupon history as one page of the history pager. The activity hands in the coupons
 * list through setCoupons or updateCoupons, and CouponListAdapter reads that same field on every
 * bind and count. The adapter may exist before the view or after it, so setCoupons, updateCoupons
 * and onCreateView each attach it to the list if the other half is already there. On resume, an
 * empty or missing list makes the activity dispatch its data again when the database holds
 * coupons.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlelia.barcode.customviews.PageController;
import com.torlelia.barcode.dao.DbManager;

import java.util.List;

public final class CouponHistoryFragment extends Fragment implements PageController {

    /**
     * Package-visible because CouponListAdapter reads it directly; any replacement must be
     * followed by notifyDataSetChanged for the list to update.
     */
    List                     coupons;
    private ListView         listView;
    private CouponListAdapter adapter;

    @Override
    public final int getTitleResId() {
        return R.string.history_tab_coupon;
    }

    public final void setCoupons(final Context context, final List list) {
        coupons = list;
        adapter = new CouponListAdapter(this, context);

        if (this.listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void setFilter(final String filter) {
        // Needs setCoupons or updateCoupons to have created the adapter first.
        adapter.getFilter().filter(filter);
    }

    public final void updateCoupons(final List list) {
        if (this.getActivity() == null) {
            // Throws when the fragment is not attached, since a new adapter needs the activity as
            // its context.
            throw new NullPointerException();
        }

        coupons = list;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CouponListAdapter(this, getActivity());
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public final int getIconResId() {
        return -1;
    }

    @Override
    public final void reset() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_history_list, container,
                false);

        listView = (ListView) view.findViewById(R.id.fhc_list);
        listView.setEmptyView(view.findViewById(R.id.fhc_text));

        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if ((coupons == null) || coupons.isEmpty()) {
            try {
            // Any exception from the database check or the dispatch is caught and ignored, so
            // resuming carries on.
            if (DbManager.getInstance(getActivity()).hasCoupons()) {
                ((HistoryContainerActivity) getActivity()).dispatchData();
            }
            } catch (final Exception ex) {}
        }
    }

}
