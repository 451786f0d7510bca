/*
 * Builds one insert-contact intent and hands it to the system contacts editor rather than writing
 * the contact itself. Phones and emails arrive as semicolon-separated lists and at most their
 * first three entries are used. Every other field is added only when it is non-null and non-empty,
 * so the editor opens with just the supplied values filled in.
 */
package com.torlelia.barcode.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.util.ArrayList;

public final class ContactAction extends BaseAction{
	
	
	
	/**
	 * Every argument may be null or empty; the new-task flag below lets a context that is not an
	 * activity start the editor.
	 */
	public static void saveContact(Context context, String raw_phone, String name, String address,	 String email_raw, String website, String company, String notes, String jobtitle) {
		String[] phones = null;
		String[] emails = null;
				
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(raw_phone != null && !"".equals(raw_phone)){
			// Split once here so the phone block below can index the entries, e.g. "555;777" gives
			// two entries.
			phones = raw_phone.split(";");
		}
		if(email_raw != null && !"".equals(email_raw)){
			emails = email_raw.split(";");
		}
		
		addContactIntent.addCategory(Intent.CATEGORY_DEFAULT);
		addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		addContactIntent.putExtra("com.android.contacts.action.FORCE_CREATE", false);

		addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);

		if (raw_phone != null && !"".equals(raw_phone)) {
			// Entries reading "null" in any case, even with spaces around them, are skipped; the
			// trim is used only for this check, so a kept number keeps its spaces.
			if (!"null".equalsIgnoreCase(phones[0].trim())) {
				// Slots map by position: first to mobile, second to work, third to home, so
				// "555;null;777" fills mobile 555 and home 777; a fourth entry and later ones are
				// dropped.
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phones[0]);
			}
			if (phones.length > 1 && !"null".equalsIgnoreCase(phones[1].trim())) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phones[1]);
			}
			if (phones.length > 2 && !"null".equalsIgnoreCase(phones[2].trim())) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phones[2]);
			}
		}

		if (emails != null && !"".equals(email_raw)) {
			if (emails.length > 0 && emails[0] != null) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails[0]);
			}
			if (emails.length > 1 && emails[1] != null) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emails[1]);
			}
			if (emails.length > 2 && emails[1] != null) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emails[2]);
			}
		}

		if (address != null && !"".equals(address)) {
			// The address is URI-decoded first, so "Main%20St" is stored as "Main St".
			addContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, Uri.decode(address));
		}

		if (website != null && !"".equals(website) && website.trim() != "") {
			// From API 11 the website goes in as a raw data row on the DATA extra instead of being
			// merged into the notes.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ArrayList<ContentValues> datas = new ArrayList<ContentValues>();
				ContentValues websiteRow = new ContentValues();
				websiteRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				websiteRow.put(ContactsContract.CommonDataKinds.Website.TYPE, 0);
				websiteRow.put(ContactsContract.Data.DATA1, website);
				datas.add(websiteRow);
				addContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, datas);
			}
			else{
				// older platforms get the website appended to the notes
				if (notes != null && !"".equals(notes)) {
					// E.g. notes "met at expo" and website "x.org" become "met at expo; x.org".
					notes += "; " + website;
				} else notes = website;
			}
		}

		if (company != null && !"".equals(company)) {
			addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
		}

		// Checked after the website step so that notes filled from the website on older platforms
		// are still sent.
		if (notes != null && !"".equals(notes)) {
			addContactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, notes);
		}
		if (!(jobtitle == null || "".equals(jobtitle) || jobtitle.trim() == "")) {
			addContactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobtitle);
		}
		// Nothing is returned or caught, so an exception from startActivity, such as no app
		// handling the intent, reaches the caller.
		context.startActivity(addContactIntent);
	}
	

}
