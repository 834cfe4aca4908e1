/*
 * Shows the saved favorite places from the table_fav_addr4 SQLite table as a list, in a
 * full-screen landscape activity with a banner ad, and lets the user pick, delete, import or
 * export them. Startup, import and delete each run the same pass over the rows. That pass fills
 * the list, sets the total count and rebuilds favExportStr, so all three follow the table after
 * each change. Picking a row ends the activity and returns the row's name, address and position as
 * its result. Coordinates are stored as integer microdegrees in text and shown as degrees.
 */
package com.w.argps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MyFavorite extends Activity {
    private AdView av;
    private AlertDialog.Builder alb_SimpleDialog;
    private AlertDialog.Builder alb_SimpleDialog2;
    /**
     * Open helper and its writable database, created in onCreate, replaced on import and closed in
     * onDestroy; every query, insert and delete goes through mDB.
     */
    private FavAddrDatabaseHelper mDatabase = null;
    /**
     * Shared by each reload pass, which reassigns it and closes it when the pass ends.
     */
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;
    private Button btn_import, btn_export, btn_exit;

    private ListView mList;
    private boolean del_flag;
    /**
     * Address of the row chosen for deletion, set by btnDelClick before the dialog shows and read
     * by the dialog's OK handler only when it is clicked.
     */
    private String delAddrName;
    /**
     * Text that export copies; import also uses it briefly to hold the raw input before the reload
     * overwrites it.
     */
    private String favExportStr = "";
    private TextView fav_tot;
    /**
     * The "####" pattern prints the count as a plain integer with no grouping separator, so 1234
     * shows as 1234.
     */
    private NumberFormat totFormatter = new DecimalFormat("####");
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    static private final int DIALOG1 = 1;
    static private final int DIALOG2 = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Must come before setContentView below; Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fav_addr);

        av = (AdView) findViewById(R.id.favAdView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        av.loadAd(adRequest);

        btn_import = (Button) findViewById(R.id.btn_import);
        btn_export = (Button) findViewById(R.id.btn_export);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        mList = (ListView) findViewById(R.id.fav_addr_list);
        mDatabase = new FavAddrDatabaseHelper(getApplicationContext());
        mDB = mDatabase.getWritableDatabase();
        int genTot;
        fav_tot = (TextView) findViewById(R.id.fav_tot);
        // Read-only pass: no rows change, so ending the transaction without marking it successful
        // discards nothing.
        mDB.beginTransaction();
        try {
            //read fav db to element[Favorite Address]
            mCursor = mDB.query("table_fav_addr4", null, null, null, null, null, null);
            List<FavAddrListItem> favAddrList = new ArrayList<FavAddrListItem>();
            // The loop runs on this count rather than on moveToNext's return value; with zero rows
            // it skips moveToFirst and leaves an empty list and an empty export string.
            genTot = mCursor.getCount();
            fav_tot.setText(totFormatter.format(genTot));
            favExportStr = "";
            if (genTot > 0) {
                mCursor.moveToFirst();
                for (int k = 0; k < genTot; k++) {
                    FavAddrListItem ind = new FavAddrListItem();
                    // The stored text is integer microdegrees, and dividing by 1E6 gives degrees,
                    // so 121564558 becomes 121.564558; latitude and longitude are joined by a
                    // newline so the position shows on two lines.
                    ind.loc_pos = String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("latitude"))) / 1E6) + "\n" + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("longitude"))) / 1E6);
                    ind.loc_name = mCursor.getString(mCursor.getColumnIndex("loc_name"));
                    ind.fav_addr = mCursor.getString(mCursor.getColumnIndex("addr_name"));
                    ind.loc_desc = mCursor.getString(mCursor.getColumnIndex("loc_desc"));
                    favAddrList.add(ind);
                    // Rebuilt on every load so that export copies what the table currently holds:
                    // one "lat,lng,loc_name,addr_name,loc_desc;\n" entry per row, a comma in a
                    // name, address or description written as "\,".
                    favExportStr = favExportStr + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("latitude"))) / 1E6) + ",";
                    favExportStr = favExportStr + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("longitude"))) / 1E6) + ",";
                    // String.valueOf turns a null column into the text "null" before commas are
                    // escaped, so a missing value is exported as that word.
                    favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("loc_name"))).replace(",", "\\,") + ",";
                    favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("addr_name"))).replace(",", "\\,") + ",";
                    favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("loc_desc"))).replace(",", "\\,") + ";\n";
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
            // A new adapter is built from the fresh list on every load instead of updating the old
            // one.
            FavAddrListItemAdapter adapter = new FavAddrListItemAdapter(this, 0, favAddrList);
            mList.setAdapter(adapter);
            mList.invalidate();

        } finally {
            mDB.endTransaction();
        }

        btn_import.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new prompt dialog and input field are built on each click, so text typed
                // earlier is not kept.
                Context ctx = MyFavorite.this.getApplicationContext();
                AlertDialog.Builder alert = new AlertDialog.Builder(MyFavorite.this);
                final EditText input = new EditText(ctx);
                alert.setMessage(MyFavorite.this.getString(R.string.fav_addr_import_prompt));
                alert.setTitle(MyFavorite.this.getString(R.string.fav_addr_import_str));
                alert.setView(input);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The trim drops the final newline of pasted export text, so the last
                        // entry ends in ";" rather than ";\n".
                        favExportStr = input.getText().toString().trim();
                        if (favExportStr.length() >= 1) {
                            // Entries are split on the same ";\n" that export writes; the last
                            // entry keeps its trailing ";", which is stripped from the description
                            // below.
                            String[] linePar = favExportStr.split(";\n");
                            // Replaces the open helper and database held in the fields, closing the
                            // old pair first; onDestroy closes the newest pair.
                            mDatabase.close();
                            mDatabase = new FavAddrDatabaseHelper(getApplicationContext());
                            mDB = mDatabase.getWritableDatabase();
                            // Each entry is inserted and committed in its own transaction, so
                            // entries before one that throws stay saved.
                            for (int i = 0; i < linePar.length; i++) {
                                // each line: latitude,longitude,loc_name,addr_name,loc_desc
                                String[] tokens = linePar[i].split("(?<!\\\\),");
                                // Entries without exactly five comma-separated fields are skipped
                                // without notice; a comma written as "\," (as export writes one
                                // inside a name, address or description) does not separate.
                                if (tokens.length == 5) {
                                    //write to db
                                    mDB.beginTransaction();
                                    try {
                                        // Removes the ";" left on the last entry; any other ";"
                                        // inside the description is removed too.
                                        tokens[4] = tokens[4].replace(";", "");
                                        ContentValues values = new ContentValues();
                                        // Turns "\," back into ",", trims, and then appends one
                                        // space; exported values already end in that space, so the
                                        // trim stops repeated export and import from adding more.
                                        values.put("loc_name", tokens[2].replace("\\,", ",").trim()+" ");
                                        values.put("addr_name", tokens[3].replace("\\,", ",").trim()+" ");
                                        // Every imported row gets the address type "H", whatever
                                        // type it had before.
                                        values.put("addr_type", "H");
                                        values.put("loc_desc", tokens[4].replace("\\,", ",").trim()+" ");
                                        // Degrees go back to integer microdegrees; 25.033964
                                        // becomes 25033964. A non-numeric value throws
                                        // NumberFormatException out of this handler.
                                        values.put("latitude", String.valueOf(Math.round(Double.valueOf(tokens[0].trim())*1E6)));
                                        values.put("longitude", String.valueOf(Math.round(Double.valueOf(tokens[1].trim())*1E6)));
                                        // Existing rows are not checked, so importing the same
                                        // text twice adds every entry again.
                                        mDB.insert("table_fav_addr4", null, values);
                                        mDB.setTransactionSuccessful();
                                    } finally {
                                        mDB.endTransaction();
                                    }
                                }
                            }

                            //Show Import OK
                            LayoutInflater inflater = getLayoutInflater();
                            // The toast shows the text view from the custom layout rather than the
                            // system's default toast view.
                            View layout = inflater.inflate(R.layout.customtoast, null);
                            // set a message
                            TextView text = (TextView) layout.findViewById(R.id.toasttext);
                            // Display toast
                            Toast toast = new Toast(getApplicationContext());
                            text.setText("OK!!");
                            toast.setView(text);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            //Reload DB
                            mDB.beginTransaction();
                            try {
                                mCursor = mDB.query("table_fav_addr4", null, null, null, null, null, null);
                                List<FavAddrListItem> favAddrList = new ArrayList<FavAddrListItem>();
                                int genTot = mCursor.getCount();
                                fav_tot.setText(totFormatter.format(genTot));
                                favExportStr = "";
                                if (genTot > 0) {
                                    mCursor.moveToFirst();
                                    for (int k = 0; k < genTot; k++) {
                                        FavAddrListItem ind = new FavAddrListItem();
                                        ind.loc_pos = String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("latitude"))) / 1E6) + "\n" + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("longitude"))) / 1E6);
                                        ind.loc_name = mCursor.getString(mCursor.getColumnIndex("loc_name"));
                                        ind.fav_addr = mCursor.getString(mCursor.getColumnIndex("addr_name"));
                                        ind.loc_desc = mCursor.getString(mCursor.getColumnIndex("loc_desc"));
                                        favAddrList.add(ind);
                                        favExportStr = favExportStr + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("latitude"))) / 1E6) + ",";
                                        favExportStr = favExportStr + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("longitude"))) / 1E6) + ",";
                                        favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("loc_name"))).replace(",", "\\,") + ",";
                                        favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("addr_name"))).replace(",", "\\,") + ",";
                                        favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("loc_desc"))).replace(",", "\\,") + ";\n";
                                        mCursor.moveToNext();
                                    }
                                }
                                mCursor.close();
                                // The outer activity is named explicitly because "this" here is
                                // the dialog listener.
                                FavAddrListItemAdapter adapter = new FavAddrListItemAdapter(MyFavorite.this, 0, favAddrList);
                                mList.setAdapter(adapter);
                                mList.invalidate();

                            } finally {
                                mDB.endTransaction();
                            }

                        }
                    }
                });

                // Cancel leaves the table, the list and favExportStr untouched.
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                alert.show();
            }
        });

        btn_export.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Below API 11 only android.text.ClipboardManager exists; from 11 on,
                // android.content.ClipboardManager takes a ClipData.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(favExportStr);
                    String message = MyFavorite.this.getString(R.string.copied_to_clipboard);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // "Text Label" is the clip's label, not part of the copied text.
                    ClipData clip = ClipData.newPlainText("Text Label", favExportStr);
                    clipboard.setPrimaryClip(clip);
                    String message = MyFavorite.this.getString(R.string.copied_to_clipboard);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends the activity without calling setResult, so the caller receives no picked
                // place.
                finish();
            }
        });


    }

    public void btnOkClick(View v) {
        // The clicked button's parent is taken to be the row view, so the button must sit directly
        // inside the row layout for this position lookup to work.
        int ipos = mList.getPositionForView((View) v.getParent());
        FavAddrListItem cL = (FavAddrListItem) mList.getItemAtPosition(ipos);
        String str_name = cL.loc_name;
        String str_addr = cL.fav_addr;
        // loc_pos holds degrees as "lat\nlng" text built by the load pass, not the stored
        // microdegrees.
        String str_pos = cL.loc_pos;

        Intent intent = new Intent();
        intent.putExtra("FAV_LOC_NAME", str_name);
        intent.putExtra("FAV_ADDR", str_addr);
        intent.putExtra("FAV_POS", str_pos);

        // The caller reads the three extras under these keys; finishing right after makes the
        // result take effect.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void btnDelClick(View v) {
        int ipos = mList.getPositionForView((View) v.getParent());
        FavAddrListItem cL = (FavAddrListItem) mList.getItemAtPosition(ipos);
        // Only the address is kept, and the delete matches on it, so every row sharing that
        // address is removed, not just the tapped one.
        delAddrName = cL.fav_addr;
        // showDialog builds the dialog through onCreateDialog only the first time for an id and
        // then reuses it, which works here because the OK handler reads delAddrName when clicked
        // rather than when built.
        showDialog(DIALOG2);
    }

    private Dialog BuildDialog2(Context context) {
        alb_SimpleDialog2 = new AlertDialog.Builder(context);
        alb_SimpleDialog2.setCancelable(true);
        alb_SimpleDialog2.setMessage("Delete?");
        alb_SimpleDialog2.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //delete from db
                        mDB.beginTransaction();
                        try {
                            // The address is passed as a bound argument, so quotes or other SQL
                            // characters in it are matched literally.
                            String[] delAddrCond = {delAddrName};
                            mDB.delete("table_fav_addr4", "addr_name=?", delAddrCond);
                            // Marked successful before the reload, so endTransaction commits the
                            // delete even if reading the table back afterwards throws.
                            mDB.setTransactionSuccessful();

                            //Reload DB
                            mCursor = mDB.query("table_fav_addr4", null, null, null, null, null, null);
                            List<FavAddrListItem> favAddrList = new ArrayList<FavAddrListItem>();

                            int genTot = mCursor.getCount();
                            fav_tot.setText(totFormatter.format(genTot));

                            favExportStr = "";
                            if (genTot > 0) {
                                mCursor.moveToFirst();
                                for (int k = 0; k < genTot; k++) {
                                    FavAddrListItem ind = new FavAddrListItem();

                                    ind.loc_pos = String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("latitude"))) / 1E6) + "\n" + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("longitude"))) / 1E6);
                                    ind.loc_name = mCursor.getString(mCursor.getColumnIndex("loc_name"));
                                    ind.fav_addr = mCursor.getString(mCursor.getColumnIndex("addr_name"));
                                    ind.loc_desc = mCursor.getString(mCursor.getColumnIndex("loc_desc"));
                                    favAddrList.add(ind);

                                    favExportStr = favExportStr + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("latitude"))) / 1E6) + ",";
                                    favExportStr = favExportStr + String.valueOf(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("longitude"))) / 1E6) + ",";
                                    favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("loc_name"))).replace(",", "\\,") + ",";
                                    favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("addr_name"))).replace(",", "\\,") + ",";
                                    favExportStr = favExportStr + String.valueOf(mCursor.getString(mCursor.getColumnIndex("loc_desc"))).replace(",", "\\,") + ";\n";
                                    mCursor.moveToNext();
                                }
                            }
                            mCursor.close();
                            FavAddrListItemAdapter adapter = new FavAddrListItemAdapter(MyFavorite.this, 0, favAddrList);
                            mList.setAdapter(adapter);
                            mList.invalidate();

                        } finally {
                            mDB.endTransaction();
                        }
                    }
                });

        alb_SimpleDialog2.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only clears del_flag; the table and the list stay as they were.
                        del_flag = false;
                    }
                });

        return alb_SimpleDialog2.create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog myDialog = null;
        // Only DIALOG2 is built here; any other id returns null.
        switch (id) {
            case DIALOG2:
                myDialog = BuildDialog2(this);
                break;
        }
        return myDialog;
    }

    @Override
    public void onPause() {
        // The ad is paused and resumed with the activity so it does not keep running while the
        // activity is hidden.
        av.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        av.resume();
    }

    @Override
    public void onDestroy() {
        // The database from the latest open, which may be the one import reopened, is closed
        // before its helper; the null checks cover a failure in onCreate before they were set.
        if (mDB != null)
            mDB.close();
        if (mDatabase != null)
            mDatabase.close();
        // Releases the ad view with the activity.
        av.destroy();
        super.onDestroy();
    }
}
