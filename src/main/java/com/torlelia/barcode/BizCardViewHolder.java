/*
 * Plain holder for one business-card row's views and the card it shows; CouponListAdapter inflates
 * a fresh coupon row in place of any row tagged with one.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.result.BizCardResult;

final class BizCardViewHolder {

    BizCardResult bizCard;
    ImageView     image;
    TextView      companyView;
    TextView      nameView;
    TextView      titleView;
    TextView      dateView;
    TextView      contentTypeView;
    ImageButton   locationButton;

}
