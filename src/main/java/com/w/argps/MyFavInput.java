/*
 * Collects a name, location name and description for a favourite address, shows the passed-in
 * point, and saves it to the favourites table. Pressing OK with a non-blank address inserts one
 * row, returns the address to the caller and closes the screen; Cancel closes it without writing.
 */
package com.w.argps;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MyFavInput extends Activity {

    private Button okButton;
    private Button cancelButton;
    private EditText addrName;
    private EditText locName;
    private EditText locDesc;
    private FavAddrDatabaseHelper mDatabase = null;
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;
    /**
     * Coordinates are kept as the caller's integer strings and stored as-is; "0" means no point
     * was supplied.
     */
    private String latStr = "0";
    private String lonStr = "0";
    private TextView latText;
    private TextView lonText;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which comes after these
        // window settings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.myfavinput);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        addrName = (EditText) findViewById(R.id.addrNameTxtEdit);
        locName = (EditText) findViewById(R.id.locNameTxtEdit);
        locDesc = (EditText) findViewById(R.id.locDescTxtEdit);
        latText = (TextView) findViewById(R.id.lat);
        // Without extras, or with the caller's " " for no point, latStr and lonStr stay "0".
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            addrName.setText(extras.getString("editAddr"));
            // A blank extra keeps the "0" default. For example, "25033000" is shown as
            // "Lat:25.033".
            latStr = extras.getString("favPointLat").trim().isEmpty() ? latStr : extras.getString("favPointLat");
            lonStr = extras.getString("favPointLon").trim().isEmpty() ? lonStr : extras.getString("favPointLon");
            // Coordinates are passed as integer microdegrees
            latText.setText("Lat:" + String.valueOf(Integer.valueOf(latStr).intValue()/1000000.0) +
                    "  Lon:" + String.valueOf(Integer.valueOf(lonStr).intValue()/1000000.0));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Only a non-blank address proceeds. Otherwise the else branch shows a prompt and
                // the screen stays open for editing.
                if ((addrName.getText().toString().trim().length() > 0)) {

                    Intent intent = new Intent();
                    // Every text value is trimmed and then given one trailing space, so "  Home "
                    // becomes "Home ". The caller receives it under "inputTXT".
                    intent.putExtra("inputTXT", addrName.getText().toString().trim() + " ");
                    // The result is set before finish() so the caller sees RESULT_OK. Cancel never
                    // sets one.
                    setResult(RESULT_OK, intent);
                    mDatabase = new FavAddrDatabaseHelper(getApplicationContext());
                    mDB = mDatabase.getWritableDatabase();
                    // The insert only becomes permanent once setTransactionSuccessful runs. If
                    // anything in the try block throws first, endTransaction rolls it back.
                    mDB.beginTransaction();

                    try{
                        ContentValues values = new ContentValues();
                        values.put("loc_name", locName.getText().toString().trim() + " ");
                        values.put("addr_name", addrName.getText().toString().trim() + " ");
                        // Every row saved from this screen gets the fixed type "H".
                        values.put("addr_type", "H");
                        values.put("loc_desc", locDesc.getText().toString().trim() + " ");
                        // Latitude and longitude are stored as integer microdegree strings, not
                        // decimal degrees.
                        values.put("latitude", latStr);
                        values.put("longitude", lonStr);

                        mDB.insert("table_fav_addr4", null, values);
                        // Marked successful before the toast, so a failure while building the
                        // toast does not undo the saved row.
                        mDB.setTransactionSuccessful();
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.customtoast, null);
                        TextView text = (TextView) layout.findViewById(R.id.toasttext);
                        Context context = getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = new Toast(context);
                        text.setText("OK!!");
                        toast.setView(text);
                        toast.setDuration(duration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }finally {
                        // This runs whether or not the try block completed, so the transaction is
                        // always closed before the helper.
                        mDB.endTransaction();
                    }
                    // The helper is closed only after the transaction has ended, and then the
                    // screen finishes.
                    mDatabase.close();
                    finish();
                }else{
                    // This is the same toast setup as the success path, but with the no-address
                    // prompt. No database work happens here.
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.customtoast, null);
                    TextView text = (TextView) layout.findViewById(R.id.toasttext);
                    Context context = getApplicationContext();
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = new Toast(context);
                    text.setText(getString(R.string.no_address_prompt_str));
                    toast.setView(text);
                    toast.setDuration(duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Nothing is written and no result is set, so the caller gets the default
                // cancelled result.
                finish();
            }
        });

    }
}
