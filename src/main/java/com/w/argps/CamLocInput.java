/*
 * Lets the user add or edit a camera location and save it to the CamLocZ table. onCreate reads the
 * launching intent, and its "fun" extra picks the mode. With "add", the name is pre-filled by
 * reverse geocoding the given point. With any other value, the direction, speed and type controls
 * are pre-checked from extras, and the original row key is kept in the del* fields. The OK handler
 * validates the controls and, in one transaction, deletes the old row in update mode before
 * inserting one row per checked direction. The update-position button goes through CamLocCheck2,
 * whose result replaces the point that will be saved.
 */
package com.w.argps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mapquest.android.maps.GeoPoint;

import java.util.List;
import java.util.Locale;

public class CamLocInput extends Activity {
	private EditText addrName;
	private EditText speedLimit;
	private EditText dirName;
	private TextView latText;
	private TextView lonText;
	private Button okButton;
	private Button cancelButton;
	private Button updatePosButton;
	private CheckBox dir_east;
	private CheckBox dir_west;
	private CheckBox dir_south;
	private CheckBox dir_north;
	private CheckBox dir_east_north;
	private CheckBox dir_east_south;
	private CheckBox dir_west_north;
	private CheckBox dir_west_south;
	private CheckBox type_speed;
	private CheckBox type_red;
	private RadioButton speed_40;
	private RadioButton speed_50;
	private RadioButton speed_60;
	private RadioButton speed_70;
	private RadioButton speed_80;
	private RadioButton speed_90;
	private RadioButton speed_100;
	private RadioButton speed_110;
	/**
	 * Left null until OK passes validation; each valid press opens a fresh helper and writable
	 * database here.
	 */
	private CamLocDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
    
    private com.google.android.gms.ads.AdView av;

	/**
	 * Coordinates are kept as integer micro-degree strings, e.g. "25033000" for 25.033; " " stays
	 * when the intent carries no extras.
	 */
	private String latStr = " ";
	private String lonStr = " ";
	private String fun = " ";
	/**
	 * Key of the row being edited (direction plus original coordinates), set only in onCreate, so
	 * the update delete still targets the original row after the position is changed.
	 */
	private String delDir = " ";
	private String delLatStr = " ";
	private String delLonStr = " ";
	
	/**
	 * Evaluates to 2222; onActivityResult matches only this code.
	 */
	private static final int CAM_LOC_CHECK_REQUEST_CODE = 1111 * 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags are set before setContentView, because requestWindowFeature
		// throws once content has been set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.cam_loc_input);

		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		updatePosButton = (Button) findViewById(R.id.btn_update);
		addrName = (EditText) findViewById(R.id.addrNameTxtEdit);

		speed_40 = (RadioButton) findViewById(R.id.speed_40);
		speed_50 = (RadioButton) findViewById(R.id.speed_50);
		speed_60 = (RadioButton) findViewById(R.id.speed_60);
		speed_70 = (RadioButton) findViewById(R.id.speed_70);
		speed_80 = (RadioButton) findViewById(R.id.speed_80);
		speed_90 = (RadioButton) findViewById(R.id.speed_90);
		speed_100 = (RadioButton) findViewById(R.id.speed_100);
		speed_110 = (RadioButton) findViewById(R.id.speed_110);

		dir_east = (CheckBox) findViewById(R.id.dir_east);
		dir_west = (CheckBox) findViewById(R.id.dir_west);
		dir_south = (CheckBox) findViewById(R.id.dir_south);
		dir_north = (CheckBox) findViewById(R.id.dir_north);
		dir_east_north = (CheckBox) findViewById(R.id.dir_east_north);
		dir_east_south = (CheckBox) findViewById(R.id.dir_east_south);
		dir_west_north = (CheckBox) findViewById(R.id.dir_west_north);
		dir_west_south = (CheckBox) findViewById(R.id.dir_west_south);

		type_speed = (CheckBox) findViewById(R.id.type_speed);
		type_red = (CheckBox) findViewById(R.id.type_red);

        // The banner ad is requested once, when the screen is created.
        av = (com.google.android.gms.ads.AdView) findViewById(R.id.curFavAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

		latText = (TextView) findViewById(R.id.lat);

		// Both extras must hold integer strings, since each is parsed with Integer.valueOf.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			latStr = extras.getString("camPointLat");
			lonStr = extras.getString("camPointLon");

			// Micro-degrees to degrees: 121565000 / 1E6 gives 121.565.
			double lat = (double) Integer.valueOf(latStr).intValue()
					/ 1E6;
			double lon = (double) Integer.valueOf(lonStr).intValue()
					/ 1E6;

			// The GeoPoint takes the raw E6 integers; getAddressbyGeoPoint divides them back to
			// degrees.
			GeoPoint geoPoint = new GeoPoint(Integer.valueOf(latStr)
					.intValue(), Integer.valueOf(lonStr).intValue());

			fun = extras.getString("fun");
			// Only "add" is treated as a new entry; every other value goes down the edit path.
			if (this.fun.equals("add")) {
				String address = getAddressbyGeoPoint(geoPoint);
				if (address != null) {
					addrName.setText(address);
				} else {
					addrName.setText(" ");
				}
			} else {
				String locName = extras.getString("locName");
				String dirValue = extras.getString("dirName");
				String speedValue = extras.getString("speedLimit");
				String limitValue = extras.getString("limitType");

				// Remembered so the OK handler can delete this exact row before inserting its
				// replacement.
				delDir = dirValue;
				delLatStr = latStr;
				delLonStr = lonStr;

				addrName.setText(locName);
				// A stored row holds one direction label, so at most one direction box is
				// pre-checked; these labels match the ones the OK handler writes for each box.
				if (dirValue.equals("東向")) {
					dir_east.setChecked(true);
				} else if (dirValue.equals("西向")) {
					dir_west.setChecked(true);
				} else if (dirValue.equals("南向")) {
					dir_south.setChecked(true);
				} else if (dirValue.equals("北向")) {
					dir_north.setChecked(true);
				} else if (dirValue.equals("東北向")) {
					dir_east_north.setChecked(true);
				} else if (dirValue.equals("東南向")) {
					dir_east_south.setChecked(true);
				} else if (dirValue.equals("西北向")) {
					dir_west_north.setChecked(true);
				} else if (dirValue.equals("西南向")) {
					dir_west_south.setChecked(true);
				}

				// The speed text must equal one of the exact strings the OK handler stores; any
				// other value leaves every speed button unchecked.
				if (speedValue.equals("40km/h")) {
					speed_40.setChecked(true);
				} else if (speedValue.equals("50km/h")) {
					speed_50.setChecked(true);
				} else if (speedValue.equals("60km/h")) {
					speed_60.setChecked(true);
				} else if (speedValue.equals("70km/h")) {
					speed_70.setChecked(true);
				} else if (speedValue.equals("80km/h")) {
					speed_80.setChecked(true);
				} else if (speedValue.equals("90km/h")) {
					speed_90.setChecked(true);
				} else if (speedValue.equals("100km/h")) {
					speed_100.setChecked(true);
				} else if (speedValue.equals("110km/h")) {
					speed_110.setChecked(true);
				}

				// The type codes are those built from typeStr below: "S", "R", or "SR" when both
				// are set.
				if (limitValue.equals("S")) {
					type_speed.setChecked(true);
				} else if (limitValue.equals("R")) {
					type_red.setChecked(true);
				} else if (limitValue.equals("SR")) {
					type_speed.setChecked(true);
					type_red.setChecked(true);
				}

			}

			// The label shows degrees, with latitude before longitude.
			latText.setText("緯度:" + String.valueOf(lat) + "  "+"經度:" + String.valueOf(lon));

		}

		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Saving requires all three flags; each is set only when its group has a
				// selection.
				boolean speedCheck = false;
				boolean dirCheck = false;
				boolean typeCheck = false;
                        
				String typeStr = "";
				String speedLimit = "";

				// Checked in ascending order, so if more than one button were checked the lowest
				// listed speed would win.
				if (speed_40.isChecked() == true) {
					speedCheck = true;
					speedLimit = "40km/h";
				} else if (speed_50.isChecked() == true) {
					speedCheck = true;
					speedLimit = "50km/h";
				} else if (speed_60.isChecked() == true) {
					speedCheck = true;
					speedLimit = "60km/h";
				} else if (speed_70.isChecked() == true) {
					speedCheck = true;
					speedLimit = "70km/h";
				} else if (speed_80.isChecked() == true) {
					speedCheck = true;
					speedLimit = "80km/h";
				} else if (speed_90.isChecked() == true) {
					speedCheck = true;
					speedLimit = "90km/h";
				} else if (speed_100.isChecked() == true) {
					speedCheck = true;
					speedLimit = "100km/h";
				} else if (speed_110.isChecked() == true) {
					speedCheck = true;
					speedLimit = "110km/h";
				}

				// S is appended before R, so selecting both yields "SR", the same code onCreate
				// decodes.
				if (type_speed.isChecked() == true) {
					typeStr = typeStr + "S";
				}
				if (type_red.isChecked() == true) {
					typeStr = typeStr + "R";
				}
				if (typeStr.equals("") == false) {
					typeCheck = true;
				}
                if (dir_east.isChecked() == true || dir_west.isChecked() == true
					|| dir_south.isChecked() == true
					|| dir_north.isChecked() == true
					|| dir_east_north.isChecked() == true
					|| dir_east_south.isChecked() == true
					|| dir_west_north.isChecked() == true
					|| dir_west_south.isChecked() == true) {
						dirCheck = true;
					}

				// The database is opened only once all three groups are filled; otherwise a single
				// error toast is shown.
				if (dirCheck == true && speedCheck == true
						&& typeCheck == true) {
                    mDatabase = new CamLocDatabaseHelper(getApplicationContext());
					mDB = mDatabase.getWritableDatabase();
					// The delete and every insert go into one transaction, so they commit
					// together.
					mDB.beginTransaction();
					// The old row is matched on the degree values as stored by the insert,
					// together with its original direction label.
					if (fun.equals("update")) {
						double lat = (double) Integer.valueOf(delLatStr)
								.intValue() / 1E6;
						double lon = (double) Integer.valueOf(delLonStr)
								.intValue() / 1E6;
						String strDelSQL = " delete from CamLocZ where lat=?"
								+ " and lon =? and dir_name=? ";
						mDB.execSQL(strDelSQL, new Object[] { lat, lon, delDir });
					}

					String strSQL = "INSERT INTO CamLocZ "
							+ "(loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type )"
							+ " VALUES (?,?,?,?,?,?,?,?,?)";
					// The statement is compiled once and rebound for each checked direction, so
					// one press can insert up to eight rows; every row gets the same loc_no
					// "M0001".
					SQLiteStatement statement = mDB.compileStatement(strSQL);
					// dir_value1/dir_value2 hold the heading range (degrees) of each direction
					if (dir_east.isChecked() == true) {
						// The name is trimmed, so a geocoded address loses its trailing newline
						// here.
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "東向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						// The east range is 60 to 120: 60 degrees wide, centred on the 90-degree
						// heading.
						statement.bindLong(7, 60);
						statement.bindLong(8, 120);
						statement.bindString(9, typeStr);
						statement.execute();
						// The bindings are cleared so that no value carries over into the next
						// direction's row.
						statement.clearBindings();
					}
					if (dir_west.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "西向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						// The west range is 240 to 300, centred on 270.
						statement.bindLong(7, 240);
						statement.bindLong(8, 300);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					if (dir_south.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "南向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						// The south range is 150 to 210, centred on 180.
						statement.bindLong(7, 150);
						statement.bindLong(8, 210);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					if (dir_north.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "北向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						// The north range is 330 to 30, which wraps through 0, so its start is
						// larger than its end.
						statement.bindLong(7, 330);
						statement.bindLong(8, 30);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					if (dir_east_north.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "東北向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						// The diagonal ranges are also 60 degrees wide; this one is 15 to 75,
						// centred on 45.
						statement.bindLong(7, 15);
						statement.bindLong(8, 75);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					if (dir_east_south.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "東南向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						statement.bindLong(7, 105);
						statement.bindLong(8, 165);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					if (dir_west_north.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "西北向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						statement.bindLong(7, 285);
						statement.bindLong(8, 345);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					if (dir_west_south.isChecked() == true) {
						statement.bindString(1, "M0001");
						statement.bindString(2, addrName.getText().toString()
								.trim());
						statement.bindString(3, "西南向");
						double temp = (double) Integer.valueOf(latStr)
								.intValue() / 1E6;
						statement.bindDouble(4, temp);
						temp = (double) Integer.valueOf(lonStr).intValue()
								/ 1E6;
						statement.bindDouble(5, temp);
						statement.bindString(6, speedLimit);
						statement.bindLong(7, 195);
						statement.bindLong(8, 255);
						statement.bindString(9, typeStr);
						statement.execute();
						statement.clearBindings();
					}
					// The transaction must be marked successful before endTransaction, or the
					// delete and inserts are rolled back.
					mDB.setTransactionSuccessful();
					mDB.endTransaction();
	
					
					// A short centred "OK!!" toast uses the text view from the customtoast layout.
					LayoutInflater inflater = getLayoutInflater();

					    View layout = inflater.inflate(R.layout.customtoast,  null);
				

					    TextView text = (TextView) layout.findViewById(R.id.toasttext);
					    Context context = getApplicationContext();
					    Toast toastView = new Toast(context);
				
					    text.setText("OK!!");
				

					    toastView.setView(text);
					    toastView.setDuration(Toast.LENGTH_SHORT);
					    toastView.setGravity(Gravity.CENTER, 0, 0);
					    toastView.show();
	
					// Only update mode returns RESULT_OK. Add mode finishes with the Activity's
					// default result, RESULT_CANCELED.
					if (fun.equals("update")) {
						final Intent rIntent = new Intent();
						setResult(RESULT_OK, rIntent);
					}
					finish();

				} else {
					
					// The same toast is built here, and its message is chosen below.
					LayoutInflater inflater = getLayoutInflater();

					    View layout = inflater.inflate(R.layout.customtoast,  null);
				

					    TextView text = (TextView) layout.findViewById(R.id.toasttext);
					    Context context = getApplicationContext();
					    Toast toastView = new Toast(context);
				
					    

					    toastView.setView(text);
					    toastView.setDuration(Toast.LENGTH_SHORT);
					    toastView.setGravity(Gravity.CENTER, 0, 0);

					CharSequence text0 = "請選擇方向!";
					CharSequence text1 = "請選擇速限!";
					CharSequence text2 = "請選擇取締類別!";
					// Only the first missing group is reported, checked in the order direction,
					// speed, type.
					if (dirCheck == false) {
						text.setText(text0);
					} else if (speedCheck == false) {
						text.setText(text1);
					} else {
						text.setText(text2);
					}
				
					toastView.show();
				}
			}
		});

		// Closes the screen without writing anything.
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		updatePosButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Opens CamLocCheck2 to pick a new position, passing the mode, direction, name and
				// current coordinates.
				final Intent intent = new Intent().setClass(CamLocInput.this,
						CamLocCheck2.class);
				
				intent.putExtra("fun", fun);
				// Add mode and edits with no stored direction both send the north label; otherwise
				// the edited row's direction is sent.
				if (fun.equals("add")){
					intent.putExtra("dirName", "北向");	
				}else{
					if (delDir.equals(" ")){
						intent.putExtra("dirName", "北向");
					}
					else{
					intent.putExtra("dirName", delDir);
					}
				}
				
				intent.putExtra("locName", addrName.getText().toString().trim());
				// The coordinates are re-sent as integer strings, so the other screen gets the
				// same micro-degree format it returns.
				intent.putExtra("camPointLat",
						Integer.toString(Integer.valueOf(latStr).intValue()));
				intent.putExtra("camPointLon",
						Integer.toString(Integer.valueOf(lonStr).intValue()));

				startActivityForResult(intent, CAM_LOC_CHECK_REQUEST_CODE);

			}
		});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {

		// Results from any other request code are ignored.
		switch (requestCode) {

		case CAM_LOC_CHECK_REQUEST_CODE:

			if (resultCode == RESULT_OK) {
				// An empty address is shown as a single space, which trimming later turns into an
				// empty name.
				String targetAddr = intent.getStringExtra("targetAddr");
				if (targetAddr.length()>0)
					addrName.setText(intent.getStringExtra("targetAddr"));
				else
					addrName.setText(" ");
				
				// Only latStr and lonStr are replaced, so the next OK saves the new point while
				// the del* fields still locate the row to delete.
				latStr = intent.getStringExtra("targetLat");
				lonStr = intent.getStringExtra("targetLon");
				double lat = (double) Integer.valueOf(latStr).intValue()
						/ 1E6;
				double lon = (double) Integer.valueOf(lonStr).intValue()
						/ 1E6;

			
				latText.setText("緯度:" + String.valueOf(lat) + "  "+"經度:" + String.valueOf(lon));

			}

			break;
		}

	}

	/**
	 * Reverse geocodes a point to one address by joining its address lines. It returns an empty
	 * string, never null, for a null point, no result or any exception.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {

		String returnAddress = "";
		if (gp != null) {
			try {
				Geocoder gc = new Geocoder(this, Locale.getDefault());

				double geoLatitude = (double) gp.getLatitudeE6() / 1E6;
				double geoLongitude = (double) gp.getLongitudeE6() / 1E6;

				// Only the first geocoder match is used.
				int maxResults = 1;

				List<Address> lstAddress = gc.getFromLocation(geoLatitude,
						geoLongitude, maxResults);

				StringBuilder sb = new StringBuilder();

				if (lstAddress.size() > 0) {
					Address row = lstAddress.get(0);
					// getMaxAddressLineIndex is inclusive, hence <=. Each line gets a trailing
					// newline, so two lines "A" and "B" give "A\nB\n".
					for (int i = 0; i <= row.getMaxAddressLineIndex(); i++) {
						sb.append(row.getAddressLine(i)).append("\n");

					}
				}

				// Assigned only after the lookup succeeds, so an exception leaves the empty
				// string.
				returnAddress = sb.toString();

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		return returnAddress;
	}

}
