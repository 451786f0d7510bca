package com.torlelia.barcode;

import android.widget.Filter;

import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches contacts by case-insensitive substring against "FIRST LAST"; for example, "ann s"
 * matches Ann Smith.
 */
final class ContactFilter extends Filter {

    final ContactListAdapter adapter;

    ContactFilter(final ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final FilterResults performFiltering(final CharSequence str) {
        final FilterResults results = new FilterResults();
        // An empty query publishes all contacts from the activity again.
        if ((str == null) || (str.length() == 0)) {
            // populate the list with all the items

            results.values = ((HistoryContainerActivity) adapter.fragment.getActivity()).getContacts();
            results.count = ((List) results.values).size();

            return results;
        }

        final List obs = new ArrayList();
        List contacts = adapter.fragment.contacts;

        try {
            // A non-empty query first reads all contacts from the activity, so each search
            // starts from the full list rather than the last result. This runs on the filter's
            // worker thread, so the list the adapter shows is left to publishResults.
            contacts = ((HistoryContainerActivity) adapter.fragment.getActivity()).getContacts();
        } catch (final Exception e) {
            System.out.println(e.toString());
        }

        for (int i = 0; i < contacts.size(); i++) {
            try {
                if (contacts.get(i) instanceof BizCardResult) {
                    final String contactName = new StringBuilder(
                            String.valueOf(((BizCardResult) contacts
                                    .get(i)).getFirstName().toUpperCase()))
                                    .append(" ").append(
                                            ((BizCardResult) contacts
                                                    .get(i)).getLastName()
                                                    .toUpperCase()).toString();
                    if (contactName.contains(str.toString().toUpperCase())) {
                        obs.add(contacts
                                .get(i));
                    }
                }
            } catch (final Exception e) {
                // Skip entries whose name cannot be read
            }
        }

        results.values = obs;
        results.count = obs.size();

        return results;
    }

    @Override
    protected final void publishResults(final CharSequence prefix, final FilterResults filterResults) {
        // Runs on the UI thread. getCount and getView pick up the replaced fragment.contacts after
        // the notify.
        if (filterResults.values != null) {
            adapter.fragment.contacts = (List) filterResults.values;
            adapter.notifyDataSetChanged();
        }
    }
}
