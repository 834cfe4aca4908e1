package com.w.argps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class CamLocDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CamLocZ.db";

    /**
     * onUpgrade is empty, so raising this number leaves the existing table and its rows unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    CamLocDatabaseHelper(Context context) {

        // calls the super constructor, requesting the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     *
     * Creates the underlying database with table name and column names taken from
     * CamLocDatabase.CamLoc2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet. AUTOINCREMENT keeps _ID values
        // of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + CamLocDatabase.CamLoc2.CAM_LOC_TABLE_NAME + " ("
                +CamLocDatabase.CamLoc2._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + CamLocDatabase.CamLoc2.LOC_NO + " TEXT,"   
                + CamLocDatabase.CamLoc2.LOC_NAME + " TEXT,"   
                + CamLocDatabase.CamLoc2.DIR_NAME + " TEXT,"                 
                + CamLocDatabase.CamLoc2.LOCATION_LAT + " DOUBLE, "
                + CamLocDatabase.CamLoc2.LOCATION_LNG + " DOUBLE, "
                + CamLocDatabase.CamLoc2.SPEED_LIMIT + " TEXT,"
                + CamLocDatabase.CamLoc2.DIR_VALUE1 + " INTEGER, "   //方向值
                + CamLocDatabase.CamLoc2.DIR_VALUE2 + " INTEGER, "   //方向值
                + CamLocDatabase.CamLoc2.LIMIT_TYPE + " TEXT "
                + ");");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db , int oldVersion, int newVersion) {

        // Does nothing
    }

}
