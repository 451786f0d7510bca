/*
 * Checks in the background whether the username passed as the first execute argument exists and,
 * only if it does, sends a forgot-password request for it. Back on the UI thread, an unknown
 * username gets a toast, a shake animation, an error icon and focus on the activity's username
 * field, plus a UsernameTextWatcher that clears the icon on the next edit. A known username opens
 * the activity's result dialog with the request's success flag.
 */
package com.torlelia.barcode;

import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.torlelia.barcode.profile.PasswordAction;
import com.torlelia.barcode.profile.PasswordProcessor;
import com.torlelia.barcode.profile.SignUpOperation;
import com.torlelia.barcode.profile.SignUpProcessor;

final class CheckUsernameTask extends AsyncTask<String, Void, Void> {
	
	final ForgotPasswordActivity activity;   
    SignUpProcessor userCheck;
    PasswordProcessor recoveryRequest;
	
	    CheckUsernameTask(ForgotPasswordActivity activity) {
	    	this.activity = activity;
	    }
	
	    @Override
	    protected Void doInBackground(String... values) {
	    	userCheck = new SignUpProcessor(SignUpOperation.USER_EXISTS, 
      			  values[0]);
	    	userCheck.execute();
	    	
	    	if (userCheck.isUserExists()) {	    	
	    		recoveryRequest = new PasswordProcessor(values[0],
	    				PasswordAction.FORGOT_PASSWORD);
	    		recoveryRequest.execute();
	    	}
	    	   	
	    	return null;
	    }
	
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);

	        // recoveryRequest is assigned only when the user exists, which is the same condition
	        // that leads to the else branch reading it.
	        if (!userCheck.isUserExists()) {	    	
	        	Toast.makeText(activity.getApplicationContext(), R.string.forgot_password_username_not_valid, Toast.LENGTH_LONG).show();
	        	Animation animShake = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shaker);
	        	activity.usernameField.startAnimation(animShake);
	        	activity.usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
	        	activity.usernameField.invalidate();
	        	activity.usernameField.requestFocus();
	        	
	        	activity.usernameField.addTextChangedListener(new UsernameTextWatcher(this));

		    } else {
		    	ForgotPasswordActivity.showResultDialog(activity, recoveryRequest.isSuccess());
		    }
	    }
}
