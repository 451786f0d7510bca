package com.torlelia.barcode.result;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;

import com.torlelia.barcode.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Result parsed for a meCard.
 * 
 */
public final class ContactCard extends ParsedResult {
	
	/**
	 * Result parsed from a meCard.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public ContactCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a meCard.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param meCard The meCard as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public ContactCard(Context context, Date time, String meCard, String originalLabel) {
		super(context, time, meCard, originalLabel);
	}

	/**
	 * scans out the phone number from the meCard.
	 * 
	 * @return number in a String
	 */
	private String getPhone() {
		return extractValues("tel:");
	}

	/**
	 * scans out the email address from the meCard.
	 * 
	 * @return emailAddresses in a String
	 */
	private String getEmail() {
		return extractValues("email:");
	}

	/**
	 * scans out the url from the meCard.
	 * 
	 * @return url in a String
	 */
	private String getUrl() {
		return extractValues("url:");
	}

	/**
	 * scans out the address from the meCard.
	 * 
	 * @return address in a String
	 */
	private String getAddress() {
		return extractValues("adr:");
	}

	/**
	 * scans for values between identifier and a ;
	 * example ID:value1;
	 * 
	 * @param identifier identifier to scan for.
	 * @return values that where found belonging to the identifier sperated by a newLine character.
	 */
	private String extractValues(String identifier) {
		// Collects every value of one field. Each value runs from just after the identifier to the
		// next ';' or the end of the text.
		String values = "";
		String currentContent = rawText;

		int startPos = 0;

		// The search ignores case, so "TEL:" and "tel:" both match. Positions found in the
		// lowercased copy are applied to the original text.
		startPos = currentContent.toLowerCase().indexOf(identifier.toLowerCase());

		// find all entries of this identifier and add those to the list
		while(startPos >= 0)
		{
			// After each value, only the text after its ';' is searched again, so repeated fields
			// are all collected. Example: "MECARD:TEL:1;TEL:2;;" with "tel:" gives "1\n2".
			startPos += identifier.length();
			int stopPos = currentContent.indexOf(';', startPos);
			// The last field may lack its closing ';'.
			if (stopPos < 0) {
				currentContent += ";";
				stopPos = currentContent.length() - 1;
			}
			// A newline is added only once something non-blank has been collected, so a leading
			// empty value leaves no blank first line.
			if(!values.trim().equals(""))
				values +=  "\n";
			values += currentContent.substring(startPos, stopPos);

			currentContent =  currentContent.substring(stopPos + 1);

			startPos = currentContent.toLowerCase().indexOf(identifier.toLowerCase());
		}

		return values;
	}

	@Override
	protected void parse() {
		// do nothing here. Parsing takes location where the information is extracted. 
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.ME_CARD;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_contact);
	}

	@Override
	protected String buildSummary(Context context) {

		// The header line comes first, then each non-empty field on its own line. The result
		// always ends with a newline.
		String summary = buildFullText(context) + "\n";

		String phone = getPhone();
		if(phone != null && !"".equals(phone)){
			summary += phone + "\n";
		}

		String email = getEmail();
		if(email != null && !"".equals(email)){
			summary += email + "\n";
		}

		String url = getUrl();
		if(url != null && !"".equals(url)){
			summary += url + "\n";
		}

		String adr = getAddress();
		if(adr != null && !"".equals(adr)){
			summary += adr + "\n";
		}

		return summary;
	}

	@Override
	protected String buildFullText(Context context) {

		String fullText = context.getResources().getString(R.string.code_contact_prefix) + " ";
		// Only the upper-case "MECARD:" prefix is removed before the fields are split on ';'.
		String[] meCardLines = rawText.replace("MECARD:", "").split(";");

		for(int i = 0; i < meCardLines.length; i++) {

			// The first non-blank N, TEL or EMAIL field in card order names the card. The prefix
			// test ignores case, and the substring length equals the prefix length. Example:
			// "N:Doe,John" gives "Doe John" because commas become spaces.
			if(meCardLines[i].toUpperCase().trim().startsWith("N:")){
				String name = meCardLines[i].trim().substring(2).replaceAll(",", " ");
				if(!name.trim().equals("")){
					return fullText + name.trim() + "'s MeCard.";
				}
			}

			if(meCardLines[i].toUpperCase().trim().startsWith("TEL:")){
				String tel = meCardLines[i].trim().substring(4);
				if(!tel.trim().equals("")){
					return fullText + tel.trim() + "'s MeCard.";
				}
			}

			if(meCardLines[i].toUpperCase().trim().startsWith("EMAIL:")){
				String email = meCardLines[i].trim().substring(6);
				if(!email.trim().equals("")){
					return fullText + email.trim() + "'s MeCard.";
				}
			}

		}

		// With no usable field, the fallback carries no prefix.
		return "MeCard";

	}

	@Override
	public int getButtonCount() {
		return 1;
	}

	@Override
	public String getButtonLabel(Context context, int index) {

		// Any index other than 0 also falls through to the save label.
		switch(index) {

		default:
		case 0:
			return context.getResources().getString(R.string.button_save_to_contacts);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			saveContact(context);
		break;

		}

	}

	/**
	 * Opens the contact editor filled in with the values of the meCard.
	 * 
	 * @param context Context used to start the contact editor.
	 */
	private void saveContact(Context context) {
		// Extract the values out of the meCard.
		String name = "";
		String organization = "";
		String title = "";
		String phoneNumber = "";
		String eMail = "";
		String address = "";
		String url = "";
		String information = "";
		String birthday = "";

		try {
			// Later fields of the same kind overwrite earlier ones, so the last occurrence wins.
			// Keys not tested here are ignored.
			String[] meCardLines = rawText.replace("MECARD:", "").split(";");
	
			for(int i = 0; i < meCardLines.length; i++) {
				
				if(meCardLines[i].toUpperCase().trim().startsWith("N:")){
					name = meCardLines[i].trim().substring(2);
				}

				if(meCardLines[i].toUpperCase().trim().startsWith("TEL:")){
					phoneNumber = meCardLines[i].trim().substring(4);
				}

				if(meCardLines[i].toUpperCase().trim().startsWith("EMAIL:")){
					eMail = meCardLines[i].trim().substring(6);
				}
				
				if(meCardLines[i].toUpperCase().trim().startsWith("URL:")){
					url = meCardLines[i].trim().substring(4);
				}
				
				if(meCardLines[i].toUpperCase().trim().startsWith("NOTE:")){
					information = meCardLines[i].trim().substring(5);
				}
				
				if(meCardLines[i].toUpperCase().trim().startsWith("BDAY:")){
					birthday = meCardLines[i].trim().substring(5);
				}
				
				if(meCardLines[i].toUpperCase().trim().startsWith("ADR:")){
					address = meCardLines[i].trim().substring(4);
				}
				
				if(meCardLines[i].toUpperCase().trim().startsWith("ORG:")){
					organization = meCardLines[i].trim().substring(4);
				}
				
				if(meCardLines[i].toUpperCase().trim().startsWith("TITLE:")){
					title = meCardLines[i].trim().substring(6);
				}
				
			}
			
			// strip leading ',' characters
			if (!address.equals("")) {
				// Leading commas are removed one at a time until the first character is not a
				// comma. Example: ",,Main St" becomes "Main St". An address made only of commas
				// ends up empty.
				int pos = 0;
				while(pos == 0) {
					pos = address.indexOf(",");
					if(pos == 0)
						address = address.substring(1);
				}
			}

		} catch (Exception e) {
			// Any parsing failure abandons the save without opening the editor.
			e.printStackTrace();
			return;
		}
		
		try {	
			Intent intent = new Intent(Intent.ACTION_INSERT);
			// NEW_TASK is needed because the context passed in may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra("com.android.contacts.action.FORCE_CREATE", false);		            
            // Phone and name are always passed, even when empty. The remaining fields are passed
            // only when present.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            intent.putExtra(ContactsContract.Intents.Insert.NAME , name);	            
            
         // Add birthday
            if (!birthday.equals("")) {
            	intent.putExtra(ContactsContract.Contacts.Data.DATA2, 3);
            	intent.putExtra(ContactsContract.Contacts.Data.DATA1, birthday);
            }
            
            // Add email address
            if (!eMail.equals("")) {
            	intent.putExtra(ContactsContract.Intents.Insert.EMAIL, eMail);
            }
            
          // Add address
            if (!address.equals("")) {
            	intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            }
            
          // Add website
            if (url!=null && !"".equals(url.trim())) {
	            if (Build.VERSION.SDK_INT >= 11){
	            	ArrayList<ContentValues> data = new ArrayList<ContentValues>();
	    	        ContentValues row = new ContentValues();
	    	        row.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
	    	        row.put(ContactsContract.CommonDataKinds.Website.TYPE, 0);
	    	        row.put(ContactsContract.CommonDataKinds.Website.URL, url);
	    	        data.add(row);
	    	        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
	            } else {
	            	String additionalNotes = information;
	            	if (additionalNotes != null && !"".equals(additionalNotes)){
	            		information += "; " + url;
	            	}
	            	else {
	            		information = url;
	            	}
	            }	             	            
            }
            
         // Add organization 
            if (!organization.equals("")) {
            	intent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
            }
            
          // Add job title 
            if (!title.equals("")) {
            	intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
            }
            
            // Add information
            if (!information.equals("")) {
            	intent.putExtra(ContactsContract.Intents.Insert.NOTES, information);
    	    }
            	            
          
			// Failures to start the editor are swallowed without logging.
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
