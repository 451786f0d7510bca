/*
 * Drives one sign-up and profile form, which serves new registrations, editing of the signed-in
 * profile and two prefilled variants, chosen by the requestCode intent extra (3348, 110 or 109).
 * onCreate wires the views to listener and task classes and fills fields from the ProfileSession
 * profile in the prefilled modes. It also starts a LocationClient that onStart and onStop connect
 * and disconnect. readFormData copies the form into the activity's fields, and validateAndSubmit
 * then checks them and starts a SignUpTask only when every check passes. Birthday state in
 * birthDay, birthMonth and birthYear is shared by the date picker dialog, the button label and the
 * submitted string, while onActivityResult turns camera or gallery photos into a square, rounded
 * avatar.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.torlelia.barcode.customviews.BitmapUtils;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.profile.Country;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SignUpProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignUpActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {
	
    // Location client
    LocationClient locationClient;
    
    // Constants
    
    private final String displayDateFormat = "MM/dd/yyyy";
    private final String isoDateFormat     = "yyyy-MM-dd";
    /**
     * Pattern for the birthdates held in the session profile in the 3348 and 109 branches; the 110
     * branch parses with displayDateFormat instead.
     */
    private final String serverDateFormat  = "yyyy-MM-dd";
	
	/**
	 * Request codes that onActivityResult matches to tell a camera result (222) from a gallery
	 * pick (333).
	 */
	final int cameraRequestCode = 222;
	final int galleryRequestCode = 333;
	
	// Attributes
	
	String  username;
	String  password;
	String  email;
	String  firstName;
	String  lastName;
	String  phone;
	String  city;
	String  gender;
	String  birthday;
	
	/**
	 * Mode read from the intent extra, -1 when absent. onCreate prefills for 3348, 110 and 109 and
	 * leaves the form empty for any other value.
	 */
	int requestCode;
	
	/**
	 * Birth date parts. birthMonth is zero-based like Calendar.MONTH and DatePicker, so September
	 * is 8.
	 */
	int birthDay;
	int birthMonth;
	int birthYear;
	
	/**
	 * Latest processed photo after scaling, cropping, rotation and rounding, the same bitmap shown
	 * in avatarView.
	 */
	Bitmap avatar;
	
	Country country;
	
	// File the camera app writes the photo to
	File photoFile = null;
		
	// GUI elements
	
	ImageView      avatarView;
	EditText       usernameEdit;
	EditText       passwordEdit;
	EditText       emailEdit;
	Spinner        genderSpinner;
	Spinner        countrySpinner; 
	Button         genderButton;
	Button 		   signUpButton;
	Button 		   changePasswordButton;    
	TorleliaHeaderComponent header;
	Button         birthdayButton;
	
	// Handle the service
	
	SignUpProcessor userService;
	ProgressDialog  progressDialog;
	
	/**
	 * Stores the picked date with the month still zero-based and refreshes the label; readFormData
	 * later builds the submitted string from the same fields.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {		
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {	
			birthDay = day;
			birthMonth = month;
			birthYear = year;
			updateBirthdayButton();
		}
	};
	
	/**
	 *  Set up the controls and fill them with the session profile data when the profile is edited or completed
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_form);
		
		requestCode = getIntent().getIntExtra("requestCode", -1);
				
		avatarView = (ImageView) findViewById(R.id.signup_Avatar);
	    
	    findViewById(R.id.signup_avatar_container).setOnClickListener(new SignUpAvatarClickListener(this));
	     
		usernameEdit = (EditText) findViewById(R.id.signup_username_edit);	         
        usernameEdit.addTextChangedListener(new SignUpUsernameWatcher(this));
        
        passwordEdit = (EditText) findViewById(R.id.signup_password_edit);
	    passwordEdit.addTextChangedListener(new SignUpPasswordWatcher(this));
	    passwordEdit.setTypeface(Typeface.DEFAULT);
	    
	    emailEdit = (EditText) findViewById(R.id.signup_email_edit);
	    emailEdit.addTextChangedListener(new ClearDrawableTextWatcher(this));
	    
	    header = (TorleliaHeaderComponent) findViewById(R.id.signup_header);
		header.titleText.setText(getString(R.string.sign_up_title));
		header.scanButton.setOnClickListener(new SignUpCloseClickListener(this));
		
		changePasswordButton = (Button) findViewById(R.id.signup_change_password_btn);
		changePasswordButton.setOnClickListener(new SignUpChangePasswordClickListener(this));
		// Hidden for new sign-ups; only the 3348 branch shows it, in place of the password field.
		changePasswordButton.setVisibility(View.GONE);
		
		birthdayButton = (Button) findViewById(R.id.singup_birthday);
		
		// Seeds the date parts with today, so the picker opens on the current date when no
		// birthdate is known; a failed parse also leaves these values in place.
		final Calendar	c            = Calendar.getInstance();
		birthYear	 = c.get(Calendar.YEAR);
		birthMonth   = c.get(Calendar.MONTH);
		birthDay 	 = c.get(Calendar.DAY_OF_MONTH);
		
		birthdayButton.setOnClickListener(new SignUpBirthdayClickListener(this));
		
		genderSpinner  = (Spinner) findViewById(R.id.signup_gender_spinner);
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, getResources().getStringArray(R.array.signup_gender));
	 	genderSpinner.setAdapter(genderAdapter);
		
		genderButton = (Button) findViewById(R.id.signup_gender_button);
	    genderButton.setOnClickListener(new SignUpToggleClickListener(this));
		
		// Set the location client
        locationClient = new LocationClient(this, this, this);
        // Connected here and again in onStart, and disconnected in onStop; both connection
        // callbacks in this class are empty.
        locationClient.connect();

	    countrySpinner  = (Spinner) findViewById(R.id.signup_country_spinner);
	    // Disabled before CountryLoadTask is started; readFormData uses a new empty Country
	    // whenever the spinner has no selected item.
	    countrySpinner.setEnabled(false);	    
	    new CountryLoadTask(this).execute();
		
	    signUpButton = (Button) findViewById(R.id.signup_button);
 	    signUpButton.setOnClickListener(new SignUpSubmitListener(this));
	    
		// Editing the existing profile
		if (requestCode == 3348) {

			// Retrieve the ProfileData reference
			final ProfileData profile     = ProfileSession.getInstance().getProfile();

			// Populate the fields
			usernameEdit.setText(profile.getUsername());
			// When editing, the username and email can't change, so they are disabled and greyed;
			// the password field is swapped for the change-password button further down.
			usernameEdit.setEnabled(false);
			usernameEdit.setTextColor(getResources().getColor(R.color.kr_text_secundary));
			((TextView) findViewById(R.id.signup_avatar_title)).setText(R.string.edit_profile_edit_photo);

			emailEdit.setText(profile.getEmail());
			emailEdit.setEnabled(false);
			emailEdit.setTextColor(getResources().getColor(R.color.kr_text_secundary));

			((EditText) findViewById(R.id.signup_FirstName_edit)).setText(profile.getFirstName());
			((EditText) findViewById(R.id.signup_FirstName_edit)).requestFocus();
			((EditText) findViewById(R.id.signup_LastName_edit)).setText(profile.getLastName());
			((EditText) findViewById(R.id.signup_phone_edit)).setText(profile.getMsisdn());

			// The spinner replaces the gender button only when the profile has a gender. It stays
			// at position 0, which readFormData reads as "m", unless the gender is "f".
			if (profile.getGender() != null && !"".equals(profile.getGender())) {
				genderButton.setVisibility(View.GONE);
				genderSpinner.setVisibility(View.VISIBLE);
				if ("f".equalsIgnoreCase(profile.getGender())) {
					genderSpinner.setSelection(1);
				}
			}

			String dateString = profile.getBirthdate();

			// An all-zero date counts as no birthdate, so the button keeps its placeholder and
			// readFormData submits an empty birthday. After a parse the label is rebuilt, e.g.
			// 1985-03-07 shows as 07/03/1985.
			if (dateString != null && !"".equalsIgnoreCase(dateString) && !dateString.equals("0000-00-00")) {
				parseBirthday(dateString, serverDateFormat);
				updateBirthdayButton();
			}

			((EditText) findViewById(R.id.signup_city_edit)).setText(profile.getCity());

			// The cached picture is keyed by the profile id under the app's external files
			// directory; it is cropped to a square and rounded with a radius of half its width.
			if (ImageFileCache.imageExists(getExternalFilesDir(null), profile.getId())) {

				Bitmap picture = ImageFileCache.loadImage(getExternalFilesDir(null), profile.getId());

				// A cached file that fails to decode falls back to the same default avatar as a
				// cache miss.
				if (picture != null) {

					picture   = BitmapUtils.cropToSquare(picture);
					picture   = BitmapUtils.roundCorners(picture, picture.getWidth() / 2);

					avatarView.setImageBitmap(picture);
				} else {
					avatarView.setImageResource(R.drawable.avatar_contact);
				}

			} else {
				avatarView.setImageResource(R.drawable.avatar_contact);
			}

			// Update the change password button
			passwordEdit.setVisibility(View.GONE);
			findViewById(R.id.signup_img_password).setVisibility(View.GONE);
			changePasswordButton.setVisibility(View.VISIBLE);
			changePasswordButton.requestFocus();
			
			
			header.titleText.setText(getString(R.string.edit_profile_title));
			signUpButton.setText(getString(R.string.edit_profile_button_save));
		} 
		
		// Prefills from the session profile like edit mode, but every field stays editable and the
		// gender spinner is always shown. A gender other than "m" or "f" keeps the spinner's
		// default position.
		if (requestCode == 110) {
			
			genderButton.setVisibility(View.GONE);
			genderSpinner.setVisibility(View.VISIBLE);

			final ProfileData profile     = ProfileSession.getInstance().getProfile();

			usernameEdit.setText(profile.getUsername());
			
			emailEdit.setText(profile.getEmail());
			
			((EditText) findViewById(R.id.signup_FirstName_edit)).setText(profile.getFirstName());
			((EditText) findViewById(R.id.signup_LastName_edit)).setText(profile.getLastName());
			((EditText) findViewById(R.id.signup_phone_edit)).setText(profile.getMsisdn());

			if ("f".equalsIgnoreCase(profile.getGender())) {
				genderSpinner.setSelection(1);
			}
			
			if ("m".equalsIgnoreCase(profile.getGender())) {
				genderSpinner.setSelection(0);
			}			
			
			String dateString = profile.getBirthdate();

			// Parsed with displayDateFormat while the button shows the profile string unchanged.
			// Because the label then differs from the placeholder, readFormData submits a birthday
			// built from whatever parseBirthday stored.
			if (dateString != null && !"".equalsIgnoreCase(dateString)) {
				parseBirthday(dateString, displayDateFormat);
				birthdayButton.setText(dateString);
			}

			((EditText) findViewById(R.id.signup_city_edit)).setText(profile.getCity());
			
			new LoadFacebookPictureTask(this).execute();
			
		}
		
		// Same prefill as 110, except that the phone field is not filled, the birthdate is parsed
		// with serverDateFormat and the picture comes from LoadProfilePictureTask.
		if (requestCode == 109) {
			
			genderButton.setVisibility(View.GONE);
			genderSpinner.setVisibility(View.VISIBLE);

			final ProfileData profile     = ProfileSession.getInstance().getProfile();

			usernameEdit.setText(profile.getUsername());
			
			emailEdit.setText(profile.getEmail());
			
			((EditText) findViewById(R.id.signup_FirstName_edit)).setText(profile.getFirstName());
			((EditText) findViewById(R.id.signup_LastName_edit)).setText(profile.getLastName());

			if ("f".equalsIgnoreCase(profile.getGender())) {
				genderSpinner.setSelection(1);
			}
			
			if ("m".equalsIgnoreCase(profile.getGender())) {
				genderSpinner.setSelection(0);
			}			
			
			String dateString = profile.getBirthdate();

			if (dateString != null && !"".equalsIgnoreCase(dateString)) {
				parseBirthday(dateString, serverDateFormat);
				birthdayButton.setText(dateString);
			}

			((EditText) findViewById(R.id.signup_city_edit)).setText(profile.getCity());			
			
			new LoadProfilePictureTask(this).execute();
		}
		
	}
	
	// Location callback methods

	@Override 
	public void onBackPressed() {super.onBackPressed();}
	/**
	 * Connection failures are ignored, as is a successful connect in onConnected.
	 */
	@Override 
	public final void onConnectionFailed(ConnectionResult connectionResult) {}	
	
	/**
	 * Validate the form fields and start the sign up task when they are valid
	 */

    protected final void validateAndSubmit() {
		
		signUpButton.requestFocus();
		
		// Define a new animation
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shaker);
		
		// Checks run in a fixed order and stop at the first failure: username present,
		// alphanumeric, at least 5 characters and not taken; then password present, alphanumeric
		// and at least 6 characters; then email present and well formed. The checks read the
		// username, password and email fields, so readFormData must have copied the form first.
		// Every failure path dismisses progressDialog, which must therefore already exist.
		if (!"".equalsIgnoreCase(username) && (username != null )) {
						
			if(!ProfileSession.matchesPattern(username, "[A-Za-z0-9]+")){
				// Each failure branch has one shape: a toast, the shake animation, an error icon
				// at the field's right edge, focus on the field, and dismissal of the progress
				// dialog.
				showToast(getString(R.string.sign_up_toast_special_characters));
				usernameEdit.startAnimation(animation);
				usernameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
				usernameEdit.invalidate();
				usernameEdit.requestFocus();
				progressDialog.dismiss();
			} else {
	    
				if (username.length() < 5){
					// The length limit is appended to the message as text, so changing the 5 above
					// means changing this text too.
					showToast(new StringBuilder(getString(R.string.sign_up_toast_user_short)).append(" 5.").toString());
					usernameEdit.startAnimation(animation);
					usernameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
					usernameEdit.invalidate();
					usernameEdit.requestFocus();
					progressDialog.dismiss();
				} else {
	    			
					// Check if the user exists
                     if (userService.isUserExists()) {
	    			  // userService must be non-null here; a taken name ends the checks before the
	    			  // password is looked at.
	    			  showToast(getString(R.string.sign_up_toast_user_exists));
	    			  usernameEdit.startAnimation(animation);
	    			  usernameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
	    			  usernameEdit.invalidate();
	    			  usernameEdit.requestFocus();
		    		  progressDialog.dismiss();
	    		   
	    		    } else {
	    		    	
	    		    	if(!password.equalsIgnoreCase("") && (password != null)) {
	    		    		
	    		    	    if(!ProfileSession.matchesPattern(password, "[A-Za-z0-9]+")) {
	    		    	    	showToast(getString(R.string.sign_up_toast_special_characters));
	    		    	    	passwordEdit.startAnimation(animation);
		    					passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
		    					passwordEdit.invalidate();
		    					passwordEdit.requestFocus();
		    		    		progressDialog.dismiss();
	    		    	    } else {
	    		    	    	
		    		    	    if(password.length() < 6) {
    					  		  // As with the username, the minimum of 6 appears both in the
    					  		  // check and in the appended message text.
    					  		  showToast(new StringBuilder(getString(R.string.sign_up_toast_pass_short)).append(" 6.").toString());
    					  		  passwordEdit.startAnimation(animation);
    					  		  passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
    					  		  passwordEdit.invalidate();
    					  		  passwordEdit.requestFocus();
    		    		    	  progressDialog.dismiss();
		    		    	    } else {
		    		    	    	
		    		    	    	if(!email.equalsIgnoreCase("") && (email != null)) {
		    		    	    		
		    					      // Requires a local part of letters, digits, underscore,
		    					      // hyphen or plus with optional dot-separated groups, then an
		    					      // @, domain labels, and a final label of at least two
		    					      // letters.
		    					      if(!ProfileSession.matchesPattern(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
		    						    showToast(getString(R.string.sign_up_toast_email_not_valid));
						    			    emailEdit.startAnimation(animation);
						    			    emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
						    			    emailEdit.invalidate();
						    			    emailEdit.requestFocus();
		    				    		    progressDialog.dismiss();
				    				  } else {
				    					  // Reached only when every check has passed; this is the
				    					  // one point in the method that submits the form.
				    					  new SignUpTask(this).execute();
				    				  }
		    		                } else{
		    		                	showToast(getString(R.string.sign_up_toast_email));
		    		         		    emailEdit.startAnimation(animation);
		    		         		    emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
		    		         		    emailEdit.invalidate();
		    		         		    emailEdit.requestFocus();	
		    	    				    progressDialog.dismiss();
		    		                }	    		    
		    			        }
		    		         }
	    		    	  }else{
	    		    		  showToast(getString(R.string.sign_up_toast_pass));
	    		    		  passwordEdit.startAnimation(animation);
	    		    		  passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
	    		    		  passwordEdit.invalidate();
	    		    		  passwordEdit.requestFocus();
	    	    		      progressDialog.dismiss();
	    		    	  }
	    		       }
	    	    	}
			}
		}else{
			showToast(getString(R.string.sign_up_toast_user));
			usernameEdit.startAnimation(animation);
			usernameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_edit_ico, 0);
			usernameEdit.invalidate();
			usernameEdit.requestFocus();
			progressDialog.dismiss();
		}			
	}
	
	/**
	 * Rotate a Bitmap any degree
	 * 
	 * @param b Bitmap source
	 * @param degrees Rotation degrees on the image
	 * 
	 * @return Bitmap rotated on the 'degrees' angle
	 */
	
	private Bitmap rotateBitmap(Bitmap b, float degrees) {
		
		DisplayMetrics metrics = new DisplayMetrics();		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Source width & height
		int width  = b.getWidth();
		int height = b.getHeight();
		
		// Set the rotation matrix
		
		Matrix matrix = new Matrix();
		// The angle is reduced modulo 360, so -90 stays -90 and 450 becomes 90. createBitmap sizes
		// the result to the rotated bounds, so a square input stays square.
		matrix.postRotate(degrees % 360, width, height);
		
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	} 			
	
	/**
	 * Show a toast message on this context
	 * 
	 * @param message Text to show
	 */

	private void showToast(String message) {
	    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * Splits a date string into the three birth fields with the given pattern. Date.getMonth is
	 * zero-based and getYear counts from 1900, so "1985-03-07" gives day 7, month 2 and year 1985.
	 */
	private void parseBirthday(String strDate, String dateFormat) {
		
		SimpleDateFormat fm =  new SimpleDateFormat(dateFormat);
		
		try {
			
			Date bday = fm.parse(strDate);
			birthDay   = bday.getDate();
			birthMonth = bday.getMonth();
			birthYear  = bday.getYear() + 1900;
			
			// Earlier years are raised to 1918 while day and month are kept, e.g. 1910-05-01 is
			// stored as day 1, month 4, year 1918.
			if (birthYear < 1918) {
				birthYear = 1918;
			}		
								
		} catch (ParseException e) {
			// On a failed parse the three fields keep their previous values, which are today's
			// date unless a parse succeeded earlier.
			e.printStackTrace();
		} catch (NullPointerException e) {			
			e.printStackTrace();
		}		
	}
	
	/**
	 * Refresh the selected date by updating the button text
	 */
	
	final void updateBirthdayButton() {
		
		// Builds day/month/year with a two-digit day and month. The zero-based month is padded
		// when below 9 and printed plus one, so day 5, month 8, year 1990 reads 05/09/1990.
		final StringBuilder date = new StringBuilder();

		if (birthDay < 10) {
			date.append(0);
		}
		
		date.append(birthDay).append("/");
		
		if (birthMonth < 9) {
			date.append(0);
		}
		
		date.append(birthMonth + 1).append("/")
			.append(birthYear);		

		birthdayButton.setText(date);
	}
	
	/**
	 * Read the values of the form fields into the attributes
	 */
	
	static void readFormData(SignUpActivity activity) {
		
		// Must run before validateAndSubmit, which reads only these copied fields and not the
		// views.
		activity.username = activity.usernameEdit.getText().toString();
		activity.password = activity.passwordEdit.getText().toString();
		activity.email    = activity.emailEdit.getText().toString();
		activity.country  = (Country) activity.countrySpinner.getSelectedItem();
		
		// When the spinner has no selection a new empty Country is used, so country is non-null
		// afterwards.
		if (activity.country == null) {
			activity.country = new Country();
		}
		
		activity.firstName = ((EditText) activity.findViewById(R.id.signup_FirstName_edit)).getText().toString();
		activity.lastName  = ((EditText) activity.findViewById(R.id.signup_LastName_edit)).getText().toString();
		activity.phone     = ((EditText) activity.findViewById(R.id.signup_phone_edit)).getText().toString();
		activity.city      = ((EditText) activity.findViewById(R.id.signup_city_edit)).getText().toString();
		
		// Birthday as yyyy-MM-dd
		final StringBuilder date = new StringBuilder();
		
		// Builds yyyy-MM-dd from the birth fields, adding one to the zero-based month; day 5,
		// month 8, year 1990 gives 1990-09-05.
		date.append(activity.birthYear).append("-");
		
		if (activity.birthMonth < 9) {
			date.append(0);
		}
		
		date.append(activity.birthMonth + 1).append("-");
		
		if (activity.birthDay < 10) {
			date.append(0);
		}
		
		date.append(activity.birthDay);
		
		// Keep the birthday empty while the button still shows its placeholder text
		if (!activity.birthdayButton.getText().equals(activity.getString(R.string.sign_up_birthday))) {
			activity.birthday = date.toString();
		} else {
			activity.birthday = "";
		}
		
		// A gender is taken only while the spinner is showing: position 0 gives "m" and 1 gives
		// "f". While the gender button is shown instead, the gender is empty, and any other
		// position leaves the previous value.
		if (activity.genderSpinner.getVisibility() == View.VISIBLE) {
			if (activity.genderSpinner.getSelectedItemPosition() == 0) {
				activity.gender = "m";
			}
			if (activity.genderSpinner.getSelectedItemPosition() == 1) {
				activity.gender = "f";
			}
		} else {
			activity.gender = "";
		}
	}
	
	/**
	 * Lets other classes in the package start a LoadFacebookPictureTask for the given activity.
	 */
	static void loadFacebookPicture(SignUpActivity activity) {
		new LoadFacebookPictureTask(activity).execute();
	}
	
	@Override
	public final void onConnected() {}
	
    /**
     * Handle the picture taken with the camera or chosen from the gallery and the results of the started activities
     */
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {
		
		// A result code of 7226 from any started activity is passed on to this activity's caller
		// and closes the form, before any request code is checked.
		if (resultCode == 7226) {
			setResult(7226);
			finish();
		} else {
			
			if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			 
				((TextView)findViewById(R.id.signup_avatar_title)).setText(R.string.edit_profile_edit_photo);
				
				// Thumbnail returned by the camera app
				
				if (imageReturnedIntent != null && imageReturnedIntent.hasExtra("data")) {
					avatar = (Bitmap) imageReturnedIntent.getExtras().get("data"); 
				}
				
				// Photo written by the camera app to the file
					
				else {

					BitmapFactory.Options opts   = new BitmapFactory.Options();
					// A camera result without the data extra is decoded from photoFile, which must
					// then be set. inSampleSize 8 keeps one pixel in eight along each side, so a
					// 3264x2448 photo arrives as 408x306.
					opts.inSampleSize = 8;

					avatar     = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), opts);
										
				}

				// Set the right size and crop to square
				
				int width  = avatar.getWidth();
				int height = avatar.getHeight();

				// Scales so the shorter side becomes 200, using integer arithmetic: 408x306
				// becomes 266x200 and 306x408 becomes 200x266. Smaller images keep their size.
				if (width > 200 || height > 200) {
					if (width > height) {
						avatar = Bitmap.createScaledBitmap(avatar, width * 200 / height, 200, true);
					} else {
						avatar = Bitmap.createScaledBitmap(avatar, 200, height * 200 / width, true);
					}
				}
				
				ExifInterface exif = null;
				
				try {
					// Retrieve the metadata from the image
					if (photoFile != null) {
						// EXIF data comes from photoFile whenever it is set, even when the
						// thumbnail was used; with no file there is no rotation.
						exif = new ExifInterface(photoFile.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				avatar = BitmapUtils.cropToSquare(avatar);

				// A square under 200 pixels, such as a small thumbnail, is scaled up to 200x200.
				if (avatar.getWidth() < 200) {
					avatar = Bitmap.createScaledBitmap(avatar, 200, 200, true);
				}

                // Try to avoid the image in wrong orientation
						
				if (exif != null) {
				    // Value 1 is the default when the tag is absent. Codes 3, 6 and 8 are the EXIF
				    // orientations for 180 degrees, 90 clockwise and 270 clockwise, applied after
				    // cropping so the square keeps its size.
				    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				
					
					if ( orientation == 3) {
				    	avatar = rotateBitmap(avatar,180);
				    } 
				    if ( orientation == 6) {
				    	avatar = rotateBitmap(avatar,90);
				    }
				    if ( orientation == 8) {
				    	avatar = rotateBitmap(avatar,-90);
				    }
					
				}
				
			    width  = avatar.getWidth();
			    // Rounding comes last, so it applies to the final rotated square.
			    avatar = BitmapUtils.roundCorners(avatar, width/2);	
				avatarView.setImageBitmap(avatar);

			} else if (requestCode == 2269 && resultCode == 9622) {
				// The pair 2269 and 9622 reports a finished password change, which only needs a
				// toast here.
				showToast(getString(R.string.edit_profile_change_password_success));
			} else if (requestCode == galleryRequestCode && resultCode == RESULT_OK && imageReturnedIntent != null) {

			    ((TextView)findViewById(R.id.signup_avatar_title)).setText(R.string.edit_profile_edit_photo);

				String 		  imageFileSrc;
				ExifInterface exif  = null;
				Uri    		  src   = imageReturnedIntent.getData();

				try {

					// The DATA column of the picked URI gives a file path to decode at one eighth
					// size. Any failure here, including a null cursor, leaves avatar null for the
					// fallback below.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					BitmapFactory.Options     opts = new BitmapFactory.Options();
					opts.inSampleSize = 8;

					Cursor cursor = getContentResolver().query(src, filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imageFileSrc = cursor.getString(columnIndex);
					cursor.close();

					avatar = BitmapFactory.decodeFile(imageFileSrc, opts);


				} catch (Exception exc) {
					avatar = null;
					exc.printStackTrace();
				}

				if (avatar == null) {

					try {

						// The fallback loads the full-size image through the content resolver; if
						// that also fails the method returns and the avatar view keeps its current
						// picture.
						avatar = MediaStore.Images.Media.getBitmap(this.getContentResolver(), src);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}

				if (avatar != null) {

					// A second query, this time for all columns, supplies the file path for EXIF;
					// any failure there only skips the rotation.
					Cursor cursor = getContentResolver().query(src, null, null, null, null);

					if (cursor != null) {

						try {

							cursor.moveToFirst();
							imageFileSrc = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

							// Retrieve the metadata from the image
							exif = new ExifInterface(imageFileSrc);

						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}

					if (avatar != null) {

						int width = avatar.getWidth();
						int height = avatar.getHeight();

						// The width is capped at 200 with the height scaled to match, e.g. 400x300
						// becomes 200x150 and is then cropped to 150x150. When only the height is
						// over 200, it is set to 200 and the width scaled to match, e.g. 150x400
						// becomes 75x200.
						if (width > 200 || height > 200) {

							if (width > 200) {
								width = 200;
								height = height * width / avatar.getWidth();
							} else if (height > 200) {
								width = width * 200 / avatar.getHeight();
								height = 200;
							}
						}

						// createScaledBitmap also runs when no side exceeded 200, keeping the
						// dimensions unchanged in that case.
						avatar = Bitmap.createScaledBitmap(avatar, width, height, true);
						avatar = BitmapUtils.cropToSquare(avatar);

                        // Try to avoid the image in wrong orientation

						if (exif != null) {
							// Same EXIF handling as the camera path, but here a square under 200
							// pixels is not scaled up.
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

							if (orientation == 3) {
								avatar = rotateBitmap(avatar, 180);
							}
							if (orientation == 6) {
								avatar = rotateBitmap(avatar, 90);
							}
							if (orientation == 8) {
								avatar = rotateBitmap(avatar, -90);
							}
						}

						width = avatar.getWidth();
						avatar = BitmapUtils.roundCorners(avatar, width / 2);
						avatarView.setImageBitmap(avatar);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogNumber) {
	    
		String   buttonText  = null;
		Dialog   dialog;
		
		// Id 2 builds the date picker from the current birth fields and id 3 the photo source
		// list. Other ids build an alert, show it at once and return the base class dialog.
		if (dialogNumber == 2) {
			
			// Show a dialog to choose the birthday
			dialog = new DatePickerDialog(this, dateSetListener, birthYear, birthMonth, birthDay);
			
		} else if (dialogNumber == 3) {
			
			// Show a dialog to take or choose a picture

			String[] items;

			 // The list offered depends on the session's Facebook flag, which onDestroy clears;
			 // SignUpPhotoChoiceListener gets the same array that is shown.
			 if (ProfileSession.getInstance().isFacebookProfile() ) {
				 items = getResources().getStringArray(R.array.signup_picture_profile);
			 } else {
				 items = getResources().getStringArray(R.array.signup_picture_profile_without_fb);
			 }
		    
		    dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.torlelia_logo_dialog)
            .setTitle(R.string.sign_up_dialog_picture_title)
            .setItems(items , new SignUpPhotoChoiceListener(this, items))
            .create();
		    
		} else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String   message;
		    DialogInterface.OnClickListener onClickListener;
		    		
			// Id 0 is the failure alert and id 1 the success alert, both non-cancellable, so only
			// their button closes them. Any other id shows an alert with an empty message and no
			// button.
			switch (dialogNumber) {
			
			case 0:
				message    = getString(R.string.sign_up_dialog_message_success_not);
				builder.setIcon(R.drawable.error_ico);
				buttonText = getString(R.string.sign_up_dialog_button_success_not);
				builder.setCancelable(false);
				onClickListener = new SignUpDismissListener(this);
				break;
			
			case 1:	    	
		        message    = getString(R.string.sign_up_dialog_message_success);       				
			    buttonText = getString(R.string.sign_up_dialog_button_success);		    
			    builder.setIcon(R.drawable.correct_ico);
				builder.setCancelable(false);
				onClickListener = new SignUpSuccessListener(this);
	
	        break;
	
			default:
				message = "";
				onClickListener = null;
			break;
			}
			
			builder.setMessage(message);
			builder.setTitle(R.string.torlelia_reader);
			
		    if (onClickListener !=null) {
				builder.setNeutralButton(buttonText, onClickListener);
			}
		    
		    builder.create().show();    
		    
			dialog = super.onCreateDialog(dialogNumber);
		}
		
		return dialog;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Clearing the Facebook flag here changes which picture list onCreateDialog offers on
		// the next visit. The Google flag goes with it, so a later sign-up links no Google id.
		ProfileSession.getInstance().setFacebookProfile(false);
		ProfileSession.getInstance().clearGoogleProfile();
		
	}

	@Override
	protected void onPrepareDialog(int dialogNumber, Dialog dialog) {
		
		// Dialogs shown through showDialog are created once and reused, so this moves the picker
		// to the current birth fields each time it reappears, e.g. after a date was picked or
		// parsed.
		switch (dialogNumber) {
		
		// DatePicker
		case 2: ((DatePickerDialog) dialog).updateDate(birthYear, birthMonth, birthDay);
		 break;

		default:
		break;
		}
	}
	
	// Connect and disconnect the location client with the activity
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reconnects on every start because onStop disconnects; the first start follows the
		// connect already made in onCreate.
		locationClient.connect();
	}
	
	@Override
	protected void onStop() {
		// Disconnect the location client
        locationClient.disconnect();
        super.onStop();
	}
	
}
