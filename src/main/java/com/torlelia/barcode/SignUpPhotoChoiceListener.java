/*
 * Turns a click in the picture choice list into one of three actions. Camera and gallery results
 * come back to the activity's onActivityResult under cameraRequestCode and galleryRequestCode,
 * while the Facebook case calls a static activity method. items is kept but never read: the choice
 * depends only on which, so the list order must match the cases.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Handles the picture choice dialog: 0 takes a photo, 1 picks one from the gallery and 2, which
 * only the Facebook list has, loads the Facebook profile picture.
 */
final class SignUpPhotoChoiceListener implements DialogInterface.OnClickListener {
	
	final SignUpActivity activity;
	
	// The list shown, signup_picture_profile or signup_picture_profile_without_fb
	final String[] items;
	
	SignUpPhotoChoiceListener(final SignUpActivity activity, final String[] items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		
		case 0:
			final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A file:// output is refused from Android 7 on; there the camera returns its
			// thumbnail in the "data" extra instead, which onActivityResult also handles.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				// A fixed name in the app's external files folder means each new photo replaces
				// the previous one.
				activity.photoFile = new File(activity.getExternalFilesDir(null), "signup_photo.jpg");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.photoFile));
			}
			activity.startActivityForResult(cameraIntent, activity.cameraRequestCode);
			break;
			
		case 1:
			final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(galleryIntent, activity.galleryRequestCode);
			break;
			
		case 2:
			SignUpActivity.loadFacebookPicture(activity);
			break;
			
		default:
			// Any other index, such as -2 for a negative button, is ignored.
			break;
		}
	}
	
}
