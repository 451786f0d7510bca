/*
 * Lists the device's contacts by display name. Tapping a name builds a MECARD string from that
 * contact's name, phone numbers, email addresses and postal address, and hands it to
 * BarcodeGenerator. The name list comes from one query in onCreate. The tap handler runs a fresh
 * lookup by display name, then one query per data kind keyed on the contact id. A child result of
 * 7226 makes this activity finish with the same code.
 */
package com.torlelia.barcode;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ContactsBarcode.
 */
public class ContactsBarcode extends ListActivity {

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == 7226)
		{
			setResult(7226);
			finish();
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       Uri contacts = ContactsContract.Contacts.CONTENT_URI;
        
       String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
    
       // Keeps only contacts in visible groups whose display name is not empty, sorted by name
       // with locale-aware ascending order.
       String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP+ " = '1'" + " AND NOT " + ContactsContract.Contacts.DISPLAY_NAME + " =''";
       String order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
       
       Cursor cursor = getContentResolver().query(contacts, projection, selection, null, order);
        // With an empty result, isAfterLast is already true after this call, so the loop adds
        // nothing and the list shows no rows.
        cursor.moveToFirst();
        
        List<String> nameList = new ArrayList<String>();
        
    	// Read once here and used below to set the custom selector only on API 14 and above.
    	int versionCode = Build.VERSION.SDK_INT;
    	
        int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        
        
        while(!cursor.isAfterLast()){
        
            String name = cursor.getString(nameColumn);
            nameList.add(name);
            
            cursor.moveToNext();
        }
        
        //display the account names list
        setListAdapter(new ArrayAdapter<String>(this,
        		R.layout.list_item,
        		       nameList.toArray(new String[0]) ));
        ListView lv = getListView();
        
        if (versionCode >= 14) {
           lv.setSelector(R.drawable.list_item_selector);
        }
        lv.setDivider(getResources().getDrawable(R.drawable.divider));
        // Lets typing filter the list rows by name.
        lv.setTextFilterEnabled(true);
    }

    
    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	// Adapter items are the display-name strings themselves, so the tapped position maps
    	// straight to a name.
    	String displayName = (String) l.getAdapter().getItem(position);
    	// Single quotes are removed only from the name written into the MeCard; the lookup below
    	// binds the display name as it is.
    	String name = displayName.replaceAll("'", "");
    	
    	// For "O'Neil" this starts as "MECARD:N:ONeil;".
    	String stringToEncode = "MECARD:N:" + name + ";" ;
    	
        ContentResolver cr = getContentResolver();
        // The lookup uses the unmodified display name. When several contacts share it, only the
        // first row's id is used; when none match, the MeCard holds only the name.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "DISPLAY_NAME = ?", new String[] { displayName }, null);
        if (c.moveToFirst()) {
            String id1 = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            
            // Each phone row adds its own "TEL:<number>;" field, so a contact with two numbers
            // gets two TEL fields.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id1, null, null);
            while (pCur.moveToNext()) {
            	stringToEncode = stringToEncode + "TEL:"
                        + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ";";
            	
            }
            pCur.close();
            
            // Each email row adds its own "EMAIL:<address>;" field.
            pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id1, null, null);
            while (pCur.moveToNext()) {
            	stringToEncode = stringToEncode + "EMAIL:"
                        + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) + ";";
                        
            }
            pCur.close();
            
          
            // Postal rows are joined with no separator into one ADR value, skipping null or empty
            // rows. The ADR field is left out entirely when nothing remains.
            pCur = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id1, null, null);
            String source = "";
            int p = pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
            while (pCur.moveToNext()) { 
            	String line = pCur.getString(p);
            	if(line != null && !"".equals(line)){
            		source += line;
            	}
            	
            }
            if(!"".equals(source)){
            	stringToEncode = stringToEncode + "ADR:"
                        + source + ";";
            }
            pCur.close();
            
            
           
        }
        c.close();
        
        
        // The extra semicolon closes the record. Example: name "Ann", one phone "123", no email or
        // address gives "MECARD:N:Ann;TEL:123;;".
        stringToEncode = stringToEncode + ";";
       
        final String content = stringToEncode;

      
   	    
      Intent generateContactQrIntent = new Intent(this, BarcodeGenerator.class);
      // The same MeCard string is passed as both the content to encode and the title.
      generateContactQrIntent.putExtra("content", content);
      generateContactQrIntent.putExtra("appTitle", content);
      startActivityForResult(generateContactQrIntent, 0);
      
      
    }
    
    
    
}
