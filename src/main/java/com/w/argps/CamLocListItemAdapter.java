/*
 * Binds CamLocListItem objects to cam_loc_list_item rows for a list view. getView looks up the
 * item at the given position and copies its position, name, direction, speed-limit and limit-type
 * strings into the row's text views.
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

public class CamLocListItemAdapter extends ArrayAdapter<CamLocListItem> {
  
    /**
     * Obtained once in the constructor and reused for every row.
     */
    private LayoutInflater mInflater;
    
    /**
     * The id is handed to ArrayAdapter as its resource; rows themselves always come from
     * cam_loc_list_item.
     */
    public CamLocListItemAdapter(Context context, int id, List<CamLocListItem> items) {
        super(context, id, items);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
		CamLocListItem item = getItem(position);
        // A new row is inflated on every call and convertView is not reused, so scrolling
        // allocates a fresh view per row.
        View view = mInflater.inflate(R.layout.cam_loc_list_item, null);

        ImageButton add_ok_bot = (ImageButton) view.findViewById(R.id.addr_ok_bot);
        ImageButton add_del_bot = (ImageButton) view.findViewById(R.id.addr_del_bot);
        
        TextView tv_loc_pos = (TextView) view.findViewById(R.id.loc_pos);
        tv_loc_pos.setText(item.loc_pos);
        TextView tv_loc_name = (TextView) view.findViewById(R.id.loc_name);
        tv_loc_name.setText(item.loc_name);
        TextView dir_name = (TextView) view.findViewById(R.id.dir_name);
        dir_name.setText(item.dir_name);
        
        TextView speed_limit = (TextView) view.findViewById(R.id.speed_limit);
        speed_limit.setText(item.speed_limit);
        TextView limit_type = (TextView) view.findViewById(R.id.limit_type);
        limit_type.setText(item.limit_type);

        return view;
    }
}
