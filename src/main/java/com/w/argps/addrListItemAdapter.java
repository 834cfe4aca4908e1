/*
 * Turns a list of addrListItem entries into rows of the addr_list_item layout and shows each
 * entry's address text.
 */
package com.w.argps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class addrListItemAdapter extends ArrayAdapter<addrListItem> {

	private LayoutInflater mInflater;

	public addrListItemAdapter(Context context, int textViewResourceId,
			List<addrListItem> objects) {
		super(context, textViewResourceId, objects);
		// The inflater is fetched once here and reused for every row.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		addrListItem item = this.getItem(position);
		View rowview;

		// A new row is inflated on every call rather than reusing convertView. Only the addr text
		// is bound, so lon and lat are never shown.
		rowview = mInflater.inflate(R.layout.addr_list_item, null);
		ImageButton addr_favirate_bot = (ImageButton) rowview
				.findViewById(R.id.addr_favirate_bot);
		ImageButton addr_nav_bot = (ImageButton) rowview
				.findViewById(R.id.addr_nav_bot);
		ImageButton addr_edit_bot = (ImageButton) rowview
				.findViewById(R.id.addr_edit_bot);

		TextView textView = (TextView) rowview.findViewById(R.id.addr);
		textView.setText(item.addr);

		return rowview;
	}

}
