/*
 * Binds each FavAddrListItem's four texts to the matching TextViews of a row. ArrayAdapter
 * supplies the item for each position from the list passed to the constructor.
 */
package com.w.argps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows FavAddrListItem rows using the fav_addr_list_item layout.
 */
public class FavAddrListItemAdapter extends ArrayAdapter<FavAddrListItem> {

    private LayoutInflater mInflater;

    public FavAddrListItemAdapter(Context context, int id, List<FavAddrListItem> items) {
        super(context, id, items);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavAddrListItem item = getItem(position);
        // Every call inflates a new row, so no values carry over between rows; with a null parent
        // the layout's root layout parameters are not applied.
        View view = mInflater.inflate(R.layout.fav_addr_list_item, null);

        TextView tv_loc_pos = (TextView) view.findViewById(R.id.loc_pos);
        tv_loc_pos.setText(item.loc_pos);
        TextView tv_loc_name = (TextView) view.findViewById(R.id.loc_name);
        tv_loc_name.setText(item.loc_name);
        TextView tv_fav_addr = (TextView) view.findViewById(R.id.fav_addr);
        tv_fav_addr.setText(item.fav_addr);
        TextView tv_loc_desc = (TextView) view.findViewById(R.id.loc_desc);
        tv_loc_desc.setText(item.loc_desc);

        return view;
    }
}
