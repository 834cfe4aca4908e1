/*
 * Creates the SQLite file for favourite places with one table, table_fav_addr4. SQLiteOpenHelper
 * calls onCreate only when the database does not yet exist.
 */
package com.w.argps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavAddrDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "fav_addr.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * 我的最愛位置資料庫: latitude and longitude are integer microdegrees (E6).
	 */
	FavAddrDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id grows by itself on insert; the text columns hold names, address, type and
		// description as given.
		db.execSQL("CREATE TABLE table_fav_addr4 ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "loc_name TEXT,"
				+ "addr_name TEXT,"
				+ "addr_type TEXT,"
				+ "loc_desc TEXT,"
				+ "latitude INTEGER, "
				+ "longitude INTEGER );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
