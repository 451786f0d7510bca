/*
 * Binds a list of HeaderItem entries to rows built from biz_card_info_list_item. getView reuses a
 * recycled row when it is given one, fills in the title and description, links the item's primary
 * listener to the content text and its secondary listener to an icon button, and keeps bottom
 * padding only on the last row. The list is stored by reference, so counts and rows reflect its
 * contents at call time.
 */
package com.torlelia.barcode.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlelia.barcode.R;

import java.util.List;

public final class BizCardInfoAdapter extends BaseAdapter {
	
	private Context context;
    private LayoutInflater inflater;
    
    /**
     * Raw list: getItemId and getView cast every entry to HeaderItem, so any other type throws
     * ClassCastException.
     */
    private List items;

    public BizCardInfoAdapter(Context context, List items) {
        this.context = context;
    	inflater = LayoutInflater.from(context);
    	this.items = items;
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The icon id serves as the row id, so two items with the same icon get the same id.
        return ((HeaderItem) items.get(position)).getIconId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	HeaderItem dataItem = (HeaderItem) items.get(position);  
    	
		if (dataItem != null) {	
        	
			if (convertView == null) {
				// The row is inflated without a parent. A recycled row keeps its old state, so
				// each branch below resets what it changes.
				convertView = inflater.inflate(R.layout.biz_card_info_list_item, null);
			}
			
			TextView title = (TextView) convertView.findViewById(R.id.bcili_a_title);
			title.setText(dataItem.getTitle());
			TextView description = (TextView) convertView.findViewById(R.id.bcili_a_content);
			description.setText(dataItem.getDescription());
			// Without a primary listener, the content text is recoloured, and a listener set
			// earlier on a recycled row is cleared.
			if (dataItem.getPrimaryClickListener() != null) {
				convertView.findViewById(R.id.bcili_a_content).setOnClickListener(dataItem.getPrimaryClickListener());
				convertView.findViewById(R.id.bcili_a_content).setEnabled(true);
			} else {
				TextView content = (TextView) convertView.findViewById(R.id.bcili_a_content);
				content.setTextColor(context.getResources().getColor(R.color.kr_text_primary));
				content.setOnClickListener(null);
			}
			
			
			if (dataItem.getSecondaryClickListener() != null) {
				convertView.findViewById(R.id.bcili_a_icon).setVisibility(View.VISIBLE);
				// Without a drawable, getOrder is used as the image resource id, but only when it
				// is positive.
				if (dataItem.getIcon() == null) {
					if (dataItem.getOrder() > 0) {
						ImageButton button = (ImageButton) convertView.findViewById(R.id.bcili_a_icon);
						button.setImageResource(dataItem.getOrder());
					}
				} else {
					ImageButton button = (ImageButton) convertView.findViewById(R.id.bcili_a_icon);
					button.setImageDrawable(dataItem.getIcon());
				}
				convertView.findViewById(R.id.bcili_a_icon).setOnClickListener(dataItem.getSecondaryClickListener());
			} else {
				convertView.findViewById(R.id.bcili_a_icon).setVisibility(View.GONE);
			}
			
			
			// With 3 items, only position 2 keeps its padding space, as INVISIBLE. GONE removes
			// the space on every other row.
			if (position == (items.size()-1)) {
				convertView.findViewById(R.id.bcili_a_padding).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.bcili_a_padding).setVisibility(View.GONE);
			}
			

		} else {
			convertView = null;
		}

		return convertView;
		
    }
}
