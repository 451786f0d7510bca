/*
 * Copies text to the system clipboard through the older text ClipboardManager, optionally showing
 * a short toast for success or failure.
 */
package com.torlelia.barcode.actions;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.torlelia.barcode.R;

public final class ClipboardAction extends BaseAction{
	
	public static boolean copyToClipboard(Context context, String text, boolean showNotification) {
		boolean result = true;
	  try {
	      ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	      clipboard.setText(text);
      	if (showNotification){
      		Toast.makeText(context, context.getString(R.string.action_copy_to_clipboard), Toast.LENGTH_SHORT).show();
      	   	}

	  } catch (Exception e) {
    	// Any exception from the service lookup, the copy or the success toast lands here: the
    	// result becomes false and the error toast replaces the success one.
    	result = false;
    	if (showNotification){
    		Toast.makeText(context, context.getString(R.string.action_copy_to_clipboard_error), Toast.LENGTH_SHORT).show();
    	}
	    e.printStackTrace();
	  }
	  return result;
	}

		
}
