/*
 * Lets the signed-in user change their password: onCreate wires the three password fields, a title
 * that shows the current username in bold, the header's close button and the done button.
 * readFields copies the field texts into the three String fields, and validateFields then checks
 * only those copies, so readFields has to run first. The checks run in a fixed order and stop at
 * the first failure. Each failure shows a toast, shakes the failing field, gives it an error icon
 * and focus, and attaches a text watcher chosen for that kind of failure.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.profile.PasswordProcessor;
import com.torlelia.barcode.profile.ProfileSession;

/**
 * The Class ChangePasswordActivity.
 */
public class ChangePasswordActivity extends Activity {

	/** The title view. */
	TextView titleView;
	
	/** The current password field. */
	EditText currentPasswordField;
	
	/** The new password field. */
	EditText newPasswordField;
	
	/** The confirm password field. */
	EditText confirmPasswordField;
	
	/** The done button. */
	Button doneButton;
	
	/** The header. */
	TorleliaHeaderComponent header;
	
	/** The current password. */
	String currentPassword;
	
	/** The new password. */
	String newPassword;
	
	/** The confirm password. */
	String confirmPassword;

	/**
	 * Reads the entered passwords from the input fields.
	 *
	 * @param activity the activity
	 */
	static void readFields(ChangePasswordActivity activity)
	{
		// Snapshot of the widget texts; validateFields works only on these strings, not on the
		// EditTexts.
		activity.currentPassword = activity.currentPasswordField.getText().toString();
		activity.newPassword = activity.newPasswordField.getText().toString();
		activity.confirmPassword = activity.confirmPasswordField.getText().toString();
	}

	/**
	 * Show toast.
	 *
	 * @param message the message
	 */
	final void showToast(String message)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Validates the entered passwords and marks the first invalid field.
	 *
	 * @param activity the activity
	 * @return true if all passwords are valid
	 */
	static boolean validateFields(ChangePasswordActivity activity)
	{
		// Stays false unless every check below passes; exactly one branch sets it to true.
		boolean valid = false;
		// Loaded once and reused for whichever field fails.
		Animation shake = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shaker);
		
		// An empty current password skips every other check and goes to the last else branch, so
		// only that error is reported.
		if(!activity.currentPassword.equals(null) && !activity.currentPassword.equals(""))
		{
			// The typed current password is hashed to MD5 hex and compared with the hash stored on
			// the session profile; the new-password checks run only when they match.
			if(!ProfileSession.getInstance().getProfile().getPasswordHash().equals(PasswordProcessor.md5Hex(activity.currentPassword)))
			{
				activity.showToast(activity.getString(R.string.edit_profile_wrong_password));
				activity.currentPasswordField.requestFocus();
				activity.currentPasswordField.startAnimation(shake);
				activity.currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
				activity.currentPasswordField.invalidate();
				activity.currentPasswordField.requestFocus();
				activity.currentPasswordField.addTextChangedListener(new WrongCurrentPasswordWatcher(activity));
			}
			else if(!activity.newPassword.equals(null) && !activity.newPassword.equals(""))
			{
				// The character check comes before the length check, so "ab!" gets the
				// special-characters toast rather than the too-short one.
				if(!ProfileSession.matchesPattern(activity.newPassword, "[A-Za-z0-9]+"))
				{
					activity.showToast(activity.getString(R.string.sign_up_toast_special_characters));
					activity.newPasswordField.startAnimation(shake);
					activity.newPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
					activity.newPasswordField.invalidate();
					activity.newPasswordField.requestFocus();
					activity.newPasswordField.addTextChangedListener(new NewPasswordCharactersWatcher(activity));
					activity.newPasswordField.requestFocus();
				}
				else if(activity.newPassword.length() < 6)
				{
					// The minimum " 6." is appended to the resource text by hand, so it has to be
					// kept in step with the length check above.
					activity.showToast(activity.getString(R.string.sign_up_toast_pass_short) + " 6.");
					activity.newPasswordField.startAnimation(shake);
					activity.newPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
					activity.newPasswordField.invalidate();
					activity.newPasswordField.requestFocus();
					activity.newPasswordField.addTextChangedListener(new ShortNewPasswordWatcher(activity));
					activity.newPasswordField.requestFocus();
				}
				else if(!activity.confirmPassword.equals(null) && !activity.confirmPassword.equals(""))
				{
					// Case-sensitive exact comparison: "Abc123" and "abc123" do not match.
					if(!activity.newPassword.equals(activity.confirmPassword))
					{
						activity.showToast(activity.getString(R.string.edit_profile_no_match_password));
						activity.confirmPasswordField.startAnimation(shake);
						activity.confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
						activity.confirmPasswordField.invalidate();
						activity.confirmPasswordField.requestFocus();
						activity.confirmPasswordField.addTextChangedListener(new PasswordMismatchWatcher(activity));
						activity.confirmPasswordField.requestFocus();
					}
					else
					{
						// The only path that returns true: current password matches, new one is
						// alphanumeric and at least 6 long, and confirmation is non-empty and
						// equal.
						valid = true;
					}
				}
				else
				{
					// The new password passed its checks but the confirmation field was left
					// empty.
					activity.showToast(activity.getString(R.string.edit_profile_confirm_current_password));
					activity.confirmPasswordField.startAnimation(shake);
					activity.confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
					activity.confirmPasswordField.invalidate();
					activity.confirmPasswordField.requestFocus();
					activity.confirmPasswordField.addTextChangedListener(new MissingConfirmPasswordWatcher(activity));
					activity.confirmPasswordField.requestFocus();
				}
			}
			else
			{
				// The current password matched but no new password was entered.
				activity.showToast(activity.getString(R.string.edit_profile_insert_new_password));
				activity.newPasswordField.startAnimation(shake);
				activity.newPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
				activity.newPasswordField.invalidate();
				activity.newPasswordField.requestFocus();
				activity.newPasswordField.addTextChangedListener(new MissingNewPasswordWatcher(activity));
				activity.newPasswordField.requestFocus();
			}
		}
		else
		{
			// Reached only when the current password field is empty.
			activity.showToast(activity.getString(R.string.edit_profile_insert_current_password));
			activity.currentPasswordField.requestFocus();
			activity.currentPasswordField.startAnimation(shake);
			activity.currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
			activity.currentPasswordField.invalidate();
			activity.currentPasswordField.requestFocus();
			activity.currentPasswordField.addTextChangedListener(new PasswordFieldWatcher(activity));
		}
		return valid;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A child finishing with 7226 makes this activity finish with the same code, so the code
		// travels back through every activity that forwards it.
		if(resultCode == 7226)
		{
			setResult(7226);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		titleView = (TextView) findViewById(R.id.cpa_text);
		currentPasswordField = (EditText) findViewById(R.id.cpa_current_password);
		currentPasswordField.setTypeface(Typeface.DEFAULT);
		
		newPasswordField = (EditText) findViewById(R.id.cpa_new_password);
		newPasswordField.setTypeface(Typeface.DEFAULT);
		
		confirmPasswordField = (EditText) findViewById(R.id.cpa_confirm_password);
		confirmPasswordField.setTypeface(Typeface.DEFAULT);
		
		doneButton = (Button) findViewById(R.id.cpa_done);
		
		// The bold span starts at the end of this text and runs to the end of the whole string.
		// For example, "Password" plus " (ann)" gives "Password (ann)", bold from index 8 to 14,
		// which covers the parenthesised username.
		String text = getString(R.string.edit_profile_password_text);
		String  appendedText = " (" + ProfileSession.getInstance().getProfile().getUsername() + ")";
		SpannableString spannable = new SpannableString(text + appendedText);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), text.length(), spannable.length(), 0);
		titleView.setText(spannable);

		
		header = (TorleliaHeaderComponent) findViewById(R.id.cpa_header);
		header.titleText.setText(getString(R.string.edit_profile_change_password_title));
		
		header.scanButton.setOnClickListener(new ChangePasswordCloseListener(this));
		
		doneButton.setOnClickListener(new ChangePasswordSubmitListener(this));
	}

}
