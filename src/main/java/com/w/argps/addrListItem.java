/*
 * Plain data holder for one address entry, with its coordinates kept as strings and three row
 * buttons.
 */
package com.w.argps;

import android.widget.ImageButton;

public class addrListItem {
	public String addr;
	public String lon;
	public String lat;
	public ImageButton addr_favirate_image;
	public ImageButton addr_start_nav_image;
	public ImageButton addr_edit_image;
}
