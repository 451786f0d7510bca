/*
 * Holds one history row's parsed result and its views, so a click listener can reach the row's
 * item.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.result.ParsedResult;

final class CodeItemHolder {
	ParsedResult item;
	ImageButton locationButton;
	TextView titleView;
	TextView dateView;
	TextView contentTypeView;
	ImageView image;
}
