/*
 * Creates and opens the SQLite file for navigated addresses and builds its one table from the
 * names in NavedAddrDatabase.
 */
package com.w.argps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NavedAddrDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "naved_addr.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * 最近導航過的位置資料庫
	 */
	public NavedAddrDatabaseHelper(Context context) {
		// SQLiteOpenHelper runs onCreate only when the file does not exist yet, so an installed
		// database keeps its old table unless DATABASE_VERSION changes.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Latitude and longitude are declared INTEGER, and AUTOINCREMENT keeps ids of deleted rows
		// from being reused.
		String stmt = "CREATE TABLE " + NavedAddrDatabase.NavedAddr.NAVED_ADDR_TABLE_NAME  
	            + " (" 
	            + NavedAddrDatabase.NavedAddr._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," 
	            + NavedAddrDatabase.NavedAddr.ADDR_NAME + " TEXT," 
	            + NavedAddrDatabase.NavedAddr.LOCATION_LAT + " INTEGER, " 
	            + NavedAddrDatabase.NavedAddr.LOCATION_LNG + " INTEGER );";

		db.execSQL(stmt);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}	
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }	
}
