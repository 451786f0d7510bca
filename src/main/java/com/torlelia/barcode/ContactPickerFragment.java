/*
 * Lists the device's visible contacts that have non-empty display names, sorted alphabetically, in
 * a filterable list. When the user taps a name, the contact is looked up by that display name and
 * a MeCard string is built from its phone numbers, emails and postal addresses. That string is
 * then handed to BarcodeGenerator. The fragment also supplies the icon and title used by
 * PageController.
 */
package com.torlelia.barcode;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlelia.barcode.customviews.PageController;

import java.util.ArrayList;
import java.util.List;

public final class ContactPickerFragment extends ListFragment implements PageController {

    /**
     * Holds the display names shown in the list; the query in onActivityCreated fills it only
     * while it is empty.
     */
    List<String> contacts = new ArrayList<String>();

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (contacts.isEmpty()) {
            Uri allContacts = ContactsContract.Contacts.CONTENT_URI;
            String[] projection = new String[] {
                    Contacts._ID, Contacts.DISPLAY_NAME
            };
            // Keeps only contacts in a visible group whose display name is not the empty string.
            String selection = Contacts.IN_VISIBLE_GROUP + " = '1'"
                    + " AND NOT " + Contacts.DISPLAY_NAME
                    + " =" + "''";
            String[] selectionArgs = null;
            // COLLATE LOCALIZED orders the names by the device locale's rules rather than by raw
            // character codes.
            String sortOrder = Contacts.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC";
            Cursor c1 = getActivity().getContentResolver()
                    .query(allContacts, projection, selection,
                            selectionArgs, sortOrder);

            // set the cursor's current position to the first record
            c1.moveToFirst();
            // This while() loop is to list all of the record(s) in
            // the cursor.
            int nameColumn = c1.getColumnIndex(Contacts.DISPLAY_NAME);
            // Reads every row's DISPLAY_NAME in cursor order, so the list keeps the query's sort
            // order.
            while (!c1.isAfterLast()) {
                contacts.add(c1.getString(nameColumn));
                c1.moveToNext();
            }
            try {
                // The adapter gets an array copy of contacts; with text filtering enabled, typing
                // narrows the visible rows.
                this.setListAdapter(new ArrayAdapter<String>(getActivity(),
                        R.layout.list_item, contacts.toArray(new String[0])));
                final ListView lv = getListView();
                // The custom selector is applied only on API level 14 and above; older versions
                // keep the default.
                if (Build.VERSION.SDK_INT >= 14) {
                    lv.setSelector(R.drawable.list_item_selector);
                }
                lv.setDivider(getResources().getDrawable(R.drawable.divider));
                lv.setTextFilterEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onListItemClick(final ListView listView, View rootView,
            int listIndex, long itemId) {
        super.onListItemClick(listView, rootView, listIndex, itemId);
        // The name comes from the adapter at the tapped position, so it is the row the user sees
        // even when a filter is active.
        String displayName = (String) listView.getAdapter().getItem(listIndex);
        // Removes apostrophes from the name that goes into the MeCard, so "O'Brien" becomes
        // "OBrien"; the lookup below still uses the unmodified displayName.
        String name = displayName.replaceAll("\\'", "");
        String meCard = "MECARD:N:" + name + ";";

        // Fetch Phone Numbers
        ContentResolver cr = getActivity().getContentResolver(); // This will
                                                      // be
                                                      // from the
                                                      // fragment
                                                      // or
                                                      // activity
        Cursor contactsCursor = cr.query(
                ContactsContract.Contacts.CONTENT_URI, null,
                "DISPLAY_NAME = ?",
                new String[] { displayName }, null);

        // Contacts are matched by display name, so only the first matching contact's id is used
        // when several share a name. With no match, the MeCard holds only the N field.
        if (contactsCursor.moveToFirst()) {
            String contactId = contactsCursor.getString(contactsCursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            // Fetching Phone Numbers
            Cursor phoneCursor = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);

            // Each phone number becomes its own TEL field, giving for example
            // "MECARD:N:Ann;TEL:123;TEL:456;".
            while (phoneCursor.moveToNext()) {
                String number = phoneCursor
                        .getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                meCard += "TEL:" + number + ";";
            }
            phoneCursor.close();

            // Fetching email
            Cursor emailCursor = cr.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = "
                            + contactId, null, null);
            // Each email address is appended as a separate EMAIL field, in cursor order.
            while (emailCursor.moveToNext()) {
                String email = emailCursor
                        .getString(emailCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                meCard += "EMAIL:" + email + ";";
            }
            emailCursor.close();

            // Fetching address
            Cursor addressCursor = getActivity()
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                                    + " = " + contactId, null, null);

            int addressIndex = addressCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
            String addresses = "";

            // Non-empty formatted addresses are joined with no separator and emitted as a single
            // ADR field.
            while (addressCursor.moveToNext()) {
                String address = addressCursor.getString(addressIndex);
                if (null != address && !"".equals(address)) {
                    addresses += address;
                }
            }
            if (!"".equals(addresses)) {
                meCard += "ADR:" + addresses + ";";
            }
            addressCursor.close();
        }
        contactsCursor.close();
        // The extra ';' ends the record with the ";;" terminator that MeCard uses.
        meCard += ";";

        // The same MeCard string is passed as both the content and the title extras.
        Intent intent = new Intent(getActivity(), BarcodeGenerator.class);
        intent.putExtra("content", meCard);
        intent.putExtra("appTitle", meCard);
        startActivityForResult(intent, 0);

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final int getIconResId() {
        return R.drawable.contacts_dark;
    }

    /**
     * Ignores the filter, so the list is narrowed only by the ListView's own text filter.
     */
    @Override
    public final void setFilter(String filter) {
    }

    @Override
    public final int getTitleResId() {
        return R.string.contacts;
    }

    @Override
    public final void reset() {
        // Nothing to reset.
    }
}
