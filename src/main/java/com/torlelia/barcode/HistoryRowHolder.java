/*
 * Holds the views of one history list row together with the coupon result it shows, as
 * package-private fields with no behavior.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.result.CouponResult;

final class HistoryRowHolder {
	TextView dateView;
	TextView content;
	TextView title;
	TextView subtitle;
	TextView expiredView;
	ImageButton locationButton;
	CouponResult item;
	RelativeLayout layout;
  }
