/*
 * Shows the login form and wires the header close button and the sign-up, forgot-password and
 * login buttons to listener objects that hold this activity; the views are kept in package-visible
 * fields.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

public class LoginActivity extends Activity { 
	
	EditText usernameField;
	EditText passwordField;
	
	Button signUpButton;
	Button forgotPasswordButton;
	Button loginButton;
	
	TorleliaHeaderComponent header ;
	
	ProgressDialog progressDialog;
	
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 7226 from a child is passed on to this activity's caller and ends it, so the
		// same code keeps closing activities down the stack.
		if (resultCode == 7226) {
			setResult(7226);
			finish();
		} 
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	
	    setContentView(R.layout.login_form);

	    usernameField = (EditText)findViewById(R.id.login_username_edit);
	    passwordField = (EditText)findViewById(R.id.login_password_edit);
	    // A password input type switches the field to a monospace font by default; resetting it
	    // keeps the password in the same font as the username.
	    passwordField.setTypeface(Typeface.DEFAULT);
	    
	    forgotPasswordButton = (Button)findViewById(R.id.login_forget_pass);
	    
	    
	    header = (TorleliaHeaderComponent)findViewById(R.id.login_header);
		header.titleText.setText(getString(R.string.login_title));
		
		//Close button event listener
		header.scanButton.setOnClickListener(new LoginCloseListener(this));
		
	    
	    signUpButton = (Button)findViewById(R.id.login_sign_up);
	    signUpButton.setOnClickListener(new LoginSignUpListener(this));
	    
	    loginButton = (Button)findViewById(R.id.login_button);
	    loginButton.setOnClickListener(new LoginSubmitListener(this));
	    
	    forgotPasswordButton.setOnClickListener(new ForgotPasswordListener(this));

	}

}
