/*
 * Holds one coupon row's CouponResult and its views, including discount and expiry text and the
 * row's background layout.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.result.CouponResult;

final class CouponItemHolder {
	CouponResult item;
	ImageButton locationButton;
	TextView titleView;
	TextView discountView;
	TextView expiredView;
	TextView dateView;
	TextView contentTypeView;
	RelativeLayout background;
}
