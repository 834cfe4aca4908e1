/*
 * Holds the table and column names for a store of navigated addresses, with the row id column
 * taken from BaseColumns._ID.
 */
package com.w.argps;

import android.provider.BaseColumns;

public class NavedAddrDatabase {
	private NavedAddrDatabase() {
	}

	public static final class NavedAddr implements BaseColumns {
		private NavedAddr() {
		}
		
		public static final String NAVED_ADDR_TABLE_NAME = "table_naved_addr";

		public static final String ADDR_NAME = "addr_name";
		public static final String LOCATION_LAT = "latitude";
		public static final String LOCATION_LNG = "longitude";
	}
}
