/*
 * Holds a coupon row's views and coupon; ContactListAdapter inflates a new contact row in place of
 * any row tagged with one.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.result.CouponResult;

final class CouponViewHolder {

    CouponResult   coupon;
    TextView       titleView;
    TextView       discountView;
    TextView       expiredView;
    TextView       dateView;
    TextView       contentTypeView;
    RelativeLayout background;
    ImageButton    locationButton;

}
