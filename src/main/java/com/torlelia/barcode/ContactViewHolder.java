/*
 * Caches the views of one contact row and the card it shows; ContactListAdapter stores it as the
 * row's tag and reads it back when reusing the row.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.result.BizCardResult;

final class ContactViewHolder {

    BizCardResult bizCard;
    ImageView     image;
    TextView      nameView;
    TextView      titleView;
    TextView      companyView;
    TextView      dateView;
    TextView      contentTypeView;
    ImageButton   locationButton;

}
