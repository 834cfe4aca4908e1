/*
 * Plain holder for one camera-location row: display values kept as strings, plus optional button
 * references.
 */
package com.w.argps;

import android.widget.ImageButton;

public class CamLocListItem {
	  
	public String loc_pos;
	public String loc_name;
	public String dir_name;
	public String speed_limit;
	public String limit_type;
	public String lat;
	public String lon;
	
	public ImageButton cam_ok_image;
	public ImageButton cam_del_image;
	public ImageButton cam_edit_image;
}
