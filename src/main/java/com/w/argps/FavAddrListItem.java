/*
 * Carries one favourite place's four texts from the database to FavAddrListItemAdapter.
 */
package com.w.argps;

/**
 * Plain holder for one favourite-place row. All values are kept as display strings.
 */
public class FavAddrListItem {

	public String loc_pos;
	public String loc_name;
	public String fav_addr;
	public String loc_desc;
}
