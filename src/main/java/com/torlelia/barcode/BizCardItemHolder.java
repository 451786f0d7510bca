/*
 * Holds one list row's business card and its views; BizCardItemClickListener reads item from it
 * when the row is clicked.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.result.BizCardResult;

final class BizCardItemHolder {
	BizCardResult item;
	ImageButton locationButton;
	TextView nameView;
	TextView titleView;
	TextView companyView;
	TextView dateView;
	ImageView image;
	TextView contentTypeView;
}
