/*
 * Lets the user type text and turn it into a barcode: the button's listener gets the text box and
 * this activity, and generateBarcode opens BarcodeGenerator with the text as both content and
 * title.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class PlainTextBarcode extends Activity {
	
	// Opens the barcode generator for the given text
	void generateBarcode(String text) {
		Intent intent = new Intent(this, BarcodeGenerator.class);
		intent.putExtra("content", text);
		intent.putExtra("appTitle", text);
		// The request code is never checked; onActivityResult only reacts to result code 7226,
		// passing it on and finishing.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 7226) {
			setResult(7226);
			finish();
		} 
	}
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_to_qrcode);
        final EditText txtBox = (EditText) findViewById(R.id.editText1);
        txtBox.clearFocus();
        final Button btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new TextBarcodeClickListener(this,txtBox));
    }
	
	
}
