/*
 * Shows the contact history as one page of the history pager. The activity hands in the contacts
 * list through setContacts or updateContacts; ContactListAdapter reads that same field to build
 * rows, and ContactFilter replaces it with search results. The adapter may exist before the view
 * or after it, so setContacts, updateContacts and onCreateView each attach it to the list if the
 * other half is already there. On resume, an empty or missing list makes the activity dispatch its
 * data again when the database holds business cards.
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

/**
 * History tab that lists contacts; the pager shows the string resource getTitleResId() as the tab
 * title.
 */
public final class ContactHistoryFragment extends Fragment implements PageController {

    /**
     * Package-visible because ContactListAdapter reads it and ContactFilter overwrites it; it
     * holds what is on screen, so after a search it is the filtered subset.
     */
    List                   contacts;
    private ListView       listView;
    private ContactListAdapter adapter;

    @Override
    public final int getTitleResId() {
        return R.string.history_tab_contact;
    }

    public final void setContacts(final Context context, final List contacts) {
        this.contacts = contacts;
        adapter = new ContactListAdapter(this, context);

        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void setFilter(final String filter) {
        // Needs setContacts or updateContacts to have created the adapter first.
        adapter.getFilter().filter(filter);
    }

    public final void updateContacts(final List contacts) {
        if (this.getActivity() == null) {
            // Throws when the fragment is not attached, since a new adapter needs the activity as
            // its context.
            throw new NullPointerException();
        }

        this.contacts = contacts;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ContactListAdapter(this, getActivity());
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


    // FRAGMENT LIFECYCLE
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_history_list, container, false);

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
        if ((contacts == null) || contacts.isEmpty()) {
            try {
                // Any exception from the database check or the dispatch is caught and ignored, so
                // resuming carries on.
                if (DbManager.getInstance(getActivity()).hasBizCards()) {
                    ((HistoryContainerActivity) getActivity()).dispatchData();
            	}
            } catch (final Exception ex) {}
        }
    }
}
