/*
 * Takes a username and, if it is not empty, starts CheckUsernameTask with it; an empty entry only
 * shows a toast. showResultDialog turns a mail-sent flag into a success or error dialog. That
 * dialog has a single OK button whose listener receives this activity. A child result of 7226 is
 * forwarded the same way as in the other activities.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

/**
 * The Class ForgotPasswordActivity.
 */
public class ForgotPasswordActivity extends Activity {

	/** The username field. */
	EditText usernameField;
	
	/** The done button. */
	Button doneButton;
	
	/** The header. */
	TorleliaHeaderComponent header;

	/**
	 * Starts the password reset request for the entered username.
	 *
	 * @param activity the activity
	 */
	static void submitRequest(ForgotPasswordActivity activity)
	{
		String username = activity.usernameField.getText().toString();
		// The request runs only for a non-empty username; otherwise the toast asks for one and no
		// task starts.
		if(username != null && !username.equals(""))
		{
			// The username is passed as a one-element array, the task's only parameter.
			new CheckUsernameTask(activity).execute(new String[]{username});
		}
		else
		{
			Toast.makeText(activity, R.string.forgot_password_insert_username, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the outcome of the password reset request.
	 *
	 * @param activity the activity
	 * @param mailSent whether the mail was sent
	 */
	static void showResultDialog(ForgotPasswordActivity activity, boolean mailSent)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.torlelia_reader));
		// The flag chooses only the icon and message; the title and OK button are the same either
		// way.
		if(mailSent)
		{
			builder.setIcon(R.drawable.correct_ico);
			builder.setMessage(activity.getString(R.string.forgot_password_mail_sent));
		}
		else
		{
			builder.setIcon(R.drawable.error_ico);
			builder.setMessage(activity.getString(R.string.forgot_password_mail_not_sent));
		}
		builder.setNeutralButton(activity.getString(R.string.button_ok), new FinishOnClickListener(activity));
		// Not cancelable, so the back key does not dismiss the dialog; only its OK button closes
		// it.
		builder.setCancelable(false);
		builder.create().show();
	}
	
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		usernameField = (EditText) findViewById(R.id.fpa_username);
		doneButton = (Button) findViewById(R.id.fpa_done);
		header = (TorleliaHeaderComponent) findViewById(R.id.fpa_header);
		
		header.titleText.setText(getString(R.string.forgot_password_title));
	
		header.scanButton.setOnClickListener(new FinishWithResultListener(this));
		
		doneButton.setOnClickListener(new ForgotPasswordClickListener(this));
	}

}
