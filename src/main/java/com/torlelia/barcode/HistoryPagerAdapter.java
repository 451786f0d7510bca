/*
 * Supplies the history pages to a ViewPager: all items, coupons and contacts, in that order. The
 * constructor builds each fragment, hands it the matching list from the activity, and appends it
 * to the activity's listeners list. That list then serves as the page list: its size is the page
 * count, its order is the page order, and each entry's title resource gives the tab title.
 * Building a second adapter on the same activity appends three more pages.
 */
package com.torlelia.barcode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlelia.barcode.customviews.PageController;

final class HistoryPagerAdapter extends FragmentPagerAdapter {

    final HistoryContainerActivity activity;

    public HistoryPagerAdapter(final HistoryContainerActivity act, final FragmentManager fm) {
        super(fm);
        this.activity = act;
        final HistoryAllFragment fragmentAll = new HistoryAllFragment();
        fragmentAll.setItemsWithContext(act, act.allItems);
        act.listeners.add(fragmentAll);

        final CouponHistoryFragment fragmentCoupon = new CouponHistoryFragment();
        fragmentCoupon.setCoupons(act, act.coupons);
        act.listeners.add(fragmentCoupon);

        final ContactHistoryFragment fragmentContact = new ContactHistoryFragment();
        fragmentContact.setContacts(act, act.contacts);
        act.listeners.add(fragmentContact);
    }

    @Override
    public final int getCount() {
        return activity.listeners.size();
    }

    @Override
    public final Fragment getItem(final int pos) {
        return (Fragment) activity.listeners.get(pos);
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        // Every entry in listeners must be a PageController as well as a Fragment, or these casts
        // throw.
        return activity.getString(((PageController) activity.listeners
                .get(position)).getTitleResId());
    }
}
