/*
 * Holds a general result row's views and item; both list adapters here re-inflate any row tagged
 * with one instead of reusing it.
 */
package com.torlelia.barcode;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.result.ParsedResult;

final class ResultViewHolder {

    ParsedResult  item;
    ImageView     image;
    TextView      titleView;
    TextView      dateView;
    TextView      contentTypeView;
    ImageButton   locationButton;

}
