/*
 * Shows the camera locations stored in the CamLocZ table whose loc_no begins with M, and lets the
 * user import, export, check, edit and delete them. Every load runs the same query, which fills
 * the list adapter, writes the row count into fav_tot and rebuilds camExportStr. The export button
 * copies that text to the clipboard, and the import dialog parses text in the same format. The
 * helper and writable database in mDatabase and mDB are opened in onCreate and closed in
 * onDestroy. Import, delete and a successful edit result each reload the list through them.
 */
package com.w.argps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Activity hosting the list; onCreate makes its window full screen, landscape, untitled and kept
 * awake.
 */
public class CamLocMain extends Activity {

	/**
	 * Helper that opens the camera-location database; each import replaces it with a new instance,
	 * and onDestroy closes the last one.
	 */
	private CamLocDatabaseHelper mDatabase = null;
	/**
	 * Cursor over the latest list query; each load closes it once the rows are copied into list
	 * items.
	 */
	private Cursor mCursor = null;
	/**
	 * Writable database shared by every load, the import inserts and the delete; closed in
	 * onDestroy.
	 */
	private SQLiteDatabase mDB = null;
	private ListView mList;

	private Button btn_import;
	private Button btn_export;
	private Button btn_exit;

	/**
	 * Export text rebuilt on each load, one record per row in the form
	 * lat,lon,name,dir_name,speed_limit,limit_type followed by ";\n". The import dialog overwrites
	 * it with the pasted text until the reload after the import rebuilds it.
	 */
	private String camExportStr = "";

	private static final int DIALOG1 = 1;
	private static final int DIALOG2 = 2;

	/**
	 * The delete confirmation reads delLat, delLon and delDir when OK is clicked, so it acts on
	 * the row most recently passed to btnDelClick.
	 */
	private String delAddrName;
	private Double delLat;
	private Double delLon;
	private String delDir;
	/**
	 * Shows the number of listed rows after each load.
	 */
	private TextView fav_tot;

	/**
	 * Matched in onActivityResult so that only a finished edit from CamLocInput triggers a reload.
	 */
	private static final int CAM_LOC_UPDATE_REQUEST_CODE = 1111;
	private boolean del_flag;

	private AlertDialog.Builder alb_SimpleDialog;
	private AlertDialog.Builder alb_SimpleDialog2;
	private AdView av;

	/**
	 * Pattern with no grouping separator, so a count of 1234 shows as "1234" and an empty table
	 * shows "0".
	 */
	private NumberFormat totFormatter = new DecimalFormat("####");

	/**
	 * Sets up the window, ad, views and database, loads the list once, and wires the three
	 * buttons. The window calls come before setContentView because requestWindowFeature must
	 * precede it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.cam_loc_main);

		// Loads a banner ad; onPause, onResume and onDestroy pass the lifecycle on to av.
		av = (AdView) findViewById(R.id.camAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		av.loadAd(adRequest);

		this.btn_import = (Button) findViewById(R.id.btn_import);
		this.btn_export = (Button) findViewById(R.id.btn_export);
		this.btn_exit = (Button) findViewById(R.id.btn_exit);
		this.mList = ((ListView) findViewById(R.id.cam_loc_list));
		this.mDatabase = new CamLocDatabaseHelper(getApplicationContext());
		this.mDB = this.mDatabase.getWritableDatabase();
		this.fav_tot = (TextView) findViewById(R.id.fav_tot);

		mDB.beginTransaction();
		try {
			// Only rows whose loc_no starts with M are listed, ordered by loc_no; rows added by
			// the import get loc_no "M0001", so they match this filter.
			this.mCursor = mDB
					.rawQuery(
							" select loc_no,name,dir_name,lat,lon,speed_limit,limit_type from CamLocZ where  loc_no like 'M%'  order by  loc_no  asc ",
							null);
			this.camExportStr = "";
			List camLocList = new ArrayList();

			// getCount fixes the loop length, and the cursor is moved to the first row only when a
			// row exists. An empty table therefore gives an empty list, a total of "0" and an
			// empty export string.
			Integer rowCount = mCursor.getCount();
			this.fav_tot.setText(totFormatter.format(rowCount));

			if (rowCount > 0) {
				this.mCursor.moveToFirst();
				for (int i = 0; i < rowCount; i++) {
					CamLocListItem item = new CamLocListItem();
					// lat and lon are joined by a newline into loc_pos, and the row buttons split
					// it back on "\n" to recover both numbers; for example, 24.5 and 120.25 become
					// "24.5\n120.25".
					item.loc_pos = String.valueOf(mCursor.getDouble(mCursor
							.getColumnIndex("lat")))
							+ "\n"
							+ String.valueOf(mCursor.getDouble(mCursor
									.getColumnIndex("lon")));
					item.loc_name = mCursor.getString(mCursor
							.getColumnIndex("name"));
					item.dir_name = mCursor.getString(mCursor
							.getColumnIndex("dir_name"));
					item.speed_limit = mCursor.getString(mCursor
							.getColumnIndex("speed_limit"));

					item.limit_type = mCursor.getString(mCursor
							.getColumnIndex("limit_type"));

					camLocList.add(item);

					// Fields are written in the order the import reads them back: lat, lon, name,
					// dir_name, speed_limit, limit_type, with "," between fields and ";\n" after
					// each record. A null text column is appended as "null".
					this.camExportStr += String.valueOf(mCursor
							.getDouble(mCursor.getColumnIndex("lat"))) + ",";
					this.camExportStr += String.valueOf(mCursor
							.getDouble(mCursor.getColumnIndex("lon"))) + ",";
					this.camExportStr += mCursor.getString(mCursor
							.getColumnIndex("name")) + ",";
					this.camExportStr += mCursor.getString(mCursor
							.getColumnIndex("dir_name")) + ",";
					this.camExportStr += mCursor.getString(mCursor
							.getColumnIndex("speed_limit")) + ",";
					this.camExportStr += mCursor.getString(mCursor
							.getColumnIndex("limit_type")) + ";\n";

					this.mCursor.moveToNext();
				}
			}
			// Closed before the adapter is set, since each item already holds copies of the
			// values.
			this.mCursor.close();
			CamLocListItemAdapter adapter = new CamLocListItemAdapter(
					this, 0, camLocList);
			// Setting a new adapter replaces all rows shown before.
			this.mList.setAdapter(adapter);
			this.mList.invalidate();
		} finally {
			mDB.endTransaction();
		}

		// Import: the pasted text is split into records, each valid record is inserted, and the
		// list is then reloaded from the table.
		this.btn_import.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final Context ctx = CamLocMain.this
						.getApplicationContext();
				AlertDialog.Builder alert = new AlertDialog.Builder(
						CamLocMain.this);
				final EditText input = new EditText(ctx);
				input.setTextColor(Color.BLACK);
				alert
						.setMessage(CamLocMain.this
								.getString(R.string.cam_loc_import_prompt));
				alert.setTitle(CamLocMain.this
						.getString(R.string.fav_addr_import_str));
				alert.setView(input);
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Trimming removes the final "\n" of exported text, so the last
								// record ends in ";" and not in ";\n". The split on ";\n" leaves
								// that ";" on its sixth field, which is why it is stripped below.
								// Empty or all-blank input skips both the import and the reload.
								CamLocMain.this.camExportStr = input
										.getText().toString().trim();
								if (CamLocMain.this.camExportStr.length() >= 1) {
									String[] imExportArray = CamLocMain.this.camExportStr
											.split(";\n");

									// A fresh helper and writable database replace the fields, so
									// the reload below, later deletes and onDestroy all use this
									// connection.
									CamLocMain.this.mDatabase = new CamLocDatabaseHelper(
											CamLocMain.this
													.getApplicationContext());
									CamLocMain.this.mDB = CamLocMain.this.mDatabase
											.getWritableDatabase();
									// For example, "24.5,120.25,Gate,東向,50,A" splits into six
									// fields: latitude, longitude, name, direction, speed limit
									// and limit type.
									for (int j = 0; j < imExportArray.length; j++) {
										String[] subdata = imExportArray[j]
												.split(",");
										// Only records with exactly six comma-separated fields and
										// a numeric latitude and longitude are inserted. A name or
										// direction containing a comma yields seven fields, and
										// that record is rejected with a toast, as is a record
										// whose position is not a number. String.split drops
										// trailing empty strings, so a record ending in empty
										// fields also falls short of six.
										if (subdata.length == 6 && CamLocCheck2.isDoubleTmp(subdata[0].trim()) && CamLocCheck2.isDoubleTmp(subdata[1].trim())) {

											// Each record commits in its own transaction, so
											// records inserted before a later failure stay in the
											// table.
											CamLocMain.this.mDB.beginTransaction();
											try {
												final ContentValues cv = new ContentValues();
												// Every imported row gets the same loc_no "M0001",
												// which the list query's 'M%' filter accepts.
												cv.put("loc_no", "M0001");
												cv.put("name",
														subdata[2].trim());
												cv.put("dir_name",
														subdata[3].trim());
												cv.put("lat", Double
														.valueOf(subdata[0]
																.trim()));
												cv.put("lon", Double
														.valueOf(subdata[1]
																.trim()));
												cv.put("speed_limit",
														subdata[4].trim());

												// The trimmed direction selects dir_value1 and
												// dir_value2, a 60-degree window around the heading.
												// East gives 60 to 120 (90 ± 30), and northeast
												// gives 15 to 75 (45 ± 30). A direction matching
												// none of the eight strings leaves both columns
												// unset.
												subdata[3] = subdata[3].trim();
												// Diagonal directions contain the cardinal ones, so they are tested first
												if (subdata[3].indexOf("東北向") != -1) {
													cv.put("dir_value1", 15);
													cv.put("dir_value2", 75);
												} else if (subdata[3]
														.indexOf("東南向") != -1) {
													cv.put("dir_value1", 105);
													cv.put("dir_value2", 165);
												} else if (subdata[3]
														.indexOf("西北向") != -1) {
													cv.put("dir_value1", 285);
													cv.put("dir_value2", 345);
												} else if (subdata[3]
														.indexOf("西南向") != -1) {
													cv.put("dir_value1", 195);
													cv.put("dir_value2", 255);
												} else if (subdata[3]
														.indexOf("東向") != -1) {
													cv.put("dir_value1", 60);
													cv.put("dir_value2", 120);
												} else if (subdata[3]
														.indexOf("西向") != -1) {
													cv.put("dir_value1", 240);
													cv.put("dir_value2", 300);
												} else if (subdata[3]
														.indexOf("南向") != -1) {
													cv.put("dir_value1", 150);
													cv.put("dir_value2", 210);
												} else if (subdata[3]
														.indexOf("北向") != -1) {
													// The north window runs from 330 through 0 to 30, so
													// only here is dir_value1 larger than dir_value2.
													cv.put("dir_value1", 330);
													cv.put("dir_value2", 30);
												}

												// Removes the ";" that the trim-and-split leaves on
												// the last record; replace removes every ";" in the
												// field.
												subdata[5] = subdata[5]
														.replace(";", "");
												cv.put("limit_type",
														subdata[5].trim());

												// SQLiteDatabase.insert reports failure by returning
												// -1 rather than throwing, so the next line still
												// runs and the transaction is marked successful.
												CamLocMain.this.mDB.insert(
														"CamLocZ", null, cv);
												CamLocMain.this.mDB
														.setTransactionSuccessful();
											} finally {
												CamLocMain.this.mDB
														.endTransaction();
											}

										} else {
											// Each rejected record shows its own toast, so several
											// bad records show several toasts in turn; the toast's
											// view is the TextView from the customtoast layout.
											LayoutInflater inflater = getLayoutInflater();
											View layout = inflater
													.inflate(
															R.layout.customtoast,
															null);
											TextView text = (TextView) layout
													.findViewById(R.id.toasttext);

											Context context = getApplicationContext();
											Toast toast = new Toast(context);
											text.setText("資料格式錯誤!");
											toast.setView(text);
											toast.setDuration(Toast.LENGTH_SHORT);

											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();

										}

									}

									// The "OK!!" toast follows the loop whether or not any record
									// was inserted.
									LayoutInflater inflater = getLayoutInflater();
									View layout = inflater.inflate(
											R.layout.customtoast, null);
									TextView text = (TextView) layout
											.findViewById(R.id.toasttext);

									Context context = getApplicationContext();
									Toast toast = new Toast(context);
									text.setText("OK!!");
									toast.setView(text);
									toast.setDuration(Toast.LENGTH_SHORT);

									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

									// The reload repeats the onCreate query so that the list, the
									// total and the export text include the new rows.
									CamLocMain.this.mDB.beginTransaction();
									try {
										CamLocMain.this.mCursor = CamLocMain.this.mDB
												.rawQuery(
														" select loc_no,name,dir_name,lat,lon,speed_limit,limit_type from CamLocZ where  loc_no like 'M%'  order by  loc_no  asc ",
														null);

										// camExportStr held the pasted text until here; from now
										// on it is rebuilt from the table.
										CamLocMain.this.camExportStr = "";
										List camLocList = new ArrayList();

										Integer rowCount = CamLocMain.this.mCursor
												.getCount();
										CamLocMain.this.fav_tot
												.setText(CamLocMain.this.totFormatter
														.format(rowCount));

										if (rowCount > 0) {
											CamLocMain.this.mCursor
													.moveToFirst();
											for (int i = 0; i < rowCount; i++) {
												CamLocListItem item = new CamLocListItem();
												item.loc_pos = String
														.valueOf(CamLocMain.this.mCursor
																.getDouble(CamLocMain.this.mCursor
																		.getColumnIndex("lat")))
														+ "\n"
														+ String.valueOf(CamLocMain.this.mCursor
																.getDouble(CamLocMain.this.mCursor
																		.getColumnIndex("lon")));
												item.loc_name = CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("name"));
												item.dir_name = CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("dir_name"));
												item.speed_limit = CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("speed_limit"));
												item.limit_type = CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("limit_type"));

												camLocList.add(item);

												CamLocMain.this.camExportStr += String
														.valueOf(CamLocMain.this.mCursor
																.getDouble(CamLocMain.this.mCursor
																		.getColumnIndex("lat")))
														+ ",";
												CamLocMain.this.camExportStr += String
														.valueOf(CamLocMain.this.mCursor
																.getDouble(CamLocMain.this.mCursor
																		.getColumnIndex("lon")))
														+ ",";
												CamLocMain.this.camExportStr += CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("name"))
														+ ",";
												CamLocMain.this.camExportStr += CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("dir_name"))
														+ ",";
												CamLocMain.this.camExportStr += CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("speed_limit"))
														+ ",";
												CamLocMain.this.camExportStr += CamLocMain.this.mCursor
														.getString(CamLocMain.this.mCursor
																.getColumnIndex("limit_type"))
														+ ";\n";

												CamLocMain.this.mCursor
														.moveToNext();
											}
										}
										CamLocMain.this.mCursor.close();
										CamLocListItemAdapter adapter = new CamLocListItemAdapter(
												CamLocMain.this, 0, camLocList);
										CamLocMain.this.mList
												.setAdapter(adapter);
										CamLocMain.this.mList.invalidate();
									} finally {
										CamLocMain.this.mDB.endTransaction();
									}

								}

							}
						});
				// Cancel closes the dialog with nothing changed.
				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
				alert.show();
			}
		});

		// Export copies camExportStr as left by the last load, so it matches the list shown.
		this.btn_export.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Below API level 11 only the older text clipboard exists; from 11 on, the content
				// ClipboardManager takes a ClipData holding plain text.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CamLocMain.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard
							.setText(CamLocMain.this.camExportStr);
					Toast.makeText(CamLocMain.this.getApplicationContext(),
							CamLocMain.this.getString(R.string.copied_to_clipboard),
							Toast.LENGTH_SHORT).show();

				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) CamLocMain.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// "Text Label" is only a description attached to the clip; the copied text is
					// camExportStr.
					android.content.ClipData clip = android.content.ClipData
							.newPlainText("Text Label",
									CamLocMain.this.camExportStr);
					clipboard.setPrimaryClip(clip);
					Toast.makeText(CamLocMain.this.getApplicationContext(),
							CamLocMain.this.getString(R.string.copied_to_clipboard),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Exit finishes the activity, and onDestroy then closes the database and the ad.
		this.btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CamLocMain.this.finish();
			}
		});

	}

	/**
	 * Row check handler: the button's parent is the row view, and its list position gives the
	 * CamLocListItem. Coordinates are sent as integer strings in millionths of a degree, so 24.5
	 * becomes "24500000". The int cast truncates, so a product such as 24123455.9999 is sent as
	 * "24123455".
	 */
	public void btnOkClick(View v) {
		CamLocListItem item = (CamLocListItem) this.mList
				.getItemAtPosition(this.mList.getPositionForView((View) v
						.getParent()));
		// loc_pos holds lat and lon separated by "\n", as built in the loads.
		String[] latLon = item.loc_pos.split("\n");
		Double lat = Double.valueOf(latLon[0].trim());
		Double lon = Double.valueOf(latLon[1].trim());

		Intent intent = new Intent().setClass(this, CamLocCheck2.class);
		intent.putExtra("fun", "check");
		intent.putExtra("dirName", item.dir_name);
		intent.putExtra("locName", item.loc_name);
		intent.putExtra("camPointLat",
				Integer.toString((int) (lat * 1E6D)));
		intent.putExtra("camPointLon",
				Integer.toString((int) (lon * 1E6D)));

		startActivity(intent);
	}

	/**
	 * Edit handler: it uses the same row lookup and coordinate encoding as btnOkClick and also
	 * sends the speed limit and limit type. It starts CamLocInput with "fun" set to "update" for a
	 * result, so that a successful edit reloads the list.
	 */
	public void btnEditClick(View v) {
		CamLocListItem item = (CamLocListItem) this.mList
				.getItemAtPosition(this.mList
						.getPositionForView((View) v.getParent()));
		String[] latLon = item.loc_pos.split("\n");
		Double lat = Double.valueOf(latLon[0].trim());
		Double lon = Double.valueOf(latLon[1].trim());

		Intent intent = new Intent().setClass(this, CamLocInput.class);
		intent.putExtra("fun", "update");
		intent.putExtra("dirName", item.dir_name);
		intent.putExtra("locName", item.loc_name);
		intent.putExtra("camPointLat",
				Integer.toString((int) (lat * 1E6D)));
		intent.putExtra("camPointLon",
				Integer.toString((int) (lon * 1E6D)));
		intent.putExtra("speedLimit", item.speed_limit);
		intent.putExtra("limitType", item.limit_type);

		startActivityForResult(intent, CAM_LOC_UPDATE_REQUEST_CODE);

	}

	/**
	 * Delete handler: it stores the row's name, lat, lon and direction in fields and shows the
	 * confirmation; nothing is deleted until OK is clicked.
	 */
	public void btnDelClick(View v) {
		CamLocListItem item = (CamLocListItem) this.mList
				.getItemAtPosition(this.mList
						.getPositionForView((View) v.getParent()));
		this.delAddrName = item.loc_name;
		String[] latLon = item.loc_pos.split("\n");
		this.delLat = Double.valueOf(latLon[0].trim());
		this.delLon = Double.valueOf(latLon[1].trim());
		this.delDir = item.dir_name;
		// showDialog builds the dialog through onCreateDialog on first use and reuses it
		// afterwards. This works for every row because the listeners read the del fields only when
		// clicked.
		showDialog(DIALOG2);
	}

	/**
	 * Builds the delete confirmation: OK deletes the matching rows and reloads the list, and
	 * CANCEL sets del_flag to false.
	 */
	private Dialog BuildDialog2(Context context) {
		this.alb_SimpleDialog2 = new AlertDialog.Builder(context);
		this.alb_SimpleDialog2.setCancelable(true);
		this.alb_SimpleDialog2.setMessage("Delete?");
		this.alb_SimpleDialog2.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {

						CamLocMain.this.mDB.beginTransaction();
						try {
							String[] delAddrCond = new String[1];
							delAddrCond[0] = CamLocMain.this.delAddrName;
							// Rows are matched on lat, lon and dir_name, not on name, so every row
							// sharing that position and direction is deleted, including copies
							// from repeated imports. lat and lon enter the SQL as Double.toString
							// text such as 24.5, and dir_name is bound as the argument.
							String _del = " delete from CamLocZ where lat="
									+ String.valueOf(CamLocMain.this.delLat)
									+ " and lon ="
									+ String.valueOf(CamLocMain.this.delLon)
									+ " and dir_name=? ";
							CamLocMain.this.mDB.execSQL(_del,
									new Object[] { CamLocMain.this.delDir });
							// Marked successful straight after the delete and before the reload
							// query, so the delete commits at endTransaction. The reload, inside
							// the same transaction, already sees the rows removed.
							CamLocMain.this.mDB.setTransactionSuccessful();

							CamLocMain.this.mCursor = CamLocMain.this.mDB
									.rawQuery(
											" select loc_no,name,dir_name,lat,lon,speed_limit,limit_type from CamLocZ where  loc_no like 'M%'  order by  loc_no  asc ",
											null);
							// Reload identical to the one in onCreate, refreshing the list, the
							// total and the export text.
							CamLocMain.this.camExportStr = "";
							List camLocList = new ArrayList();

							Integer rowCount = CamLocMain.this.mCursor
									.getCount();
							CamLocMain.this.fav_tot
									.setText(CamLocMain.this.totFormatter
											.format(rowCount));

							if (rowCount > 0) {
								CamLocMain.this.mCursor.moveToFirst();
								for (int i = 0; i < rowCount; i++) {
									CamLocListItem item = new CamLocListItem();
									item.loc_pos = String
											.valueOf(CamLocMain.this.mCursor
													.getDouble(CamLocMain.this.mCursor
															.getColumnIndex("lat")))
											+ "\n"
											+ String.valueOf(CamLocMain.this.mCursor
													.getDouble(CamLocMain.this.mCursor
															.getColumnIndex("lon")));
									item.loc_name = CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("name"));
									item.dir_name = CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("dir_name"));
									item.speed_limit = CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("speed_limit"));
									item.limit_type = CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("limit_type"));

									camLocList.add(item);

									CamLocMain.this.camExportStr += String
											.valueOf(CamLocMain.this.mCursor
													.getDouble(CamLocMain.this.mCursor
															.getColumnIndex("lat")))
											+ ",";
									CamLocMain.this.camExportStr += String
											.valueOf(CamLocMain.this.mCursor
													.getDouble(CamLocMain.this.mCursor
															.getColumnIndex("lon")))
											+ ",";
									CamLocMain.this.camExportStr += CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("name"))
											+ ",";
									CamLocMain.this.camExportStr += CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("dir_name"))
											+ ",";
									CamLocMain.this.camExportStr += CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("speed_limit"))
											+ ",";
									CamLocMain.this.camExportStr += CamLocMain.this.mCursor
											.getString(CamLocMain.this.mCursor
													.getColumnIndex("limit_type"))
											+ ";\n";
									CamLocMain.this.mCursor.moveToNext();
								}
							}

							CamLocMain.this.mCursor.close();
							CamLocListItemAdapter adapter = new CamLocListItemAdapter(
									CamLocMain.this, 0, camLocList);
							CamLocMain.this.mList
									.setAdapter(adapter);
							CamLocMain.this.mList.invalidate();

						} finally {
							CamLocMain.this.mDB.endTransaction();
						}

					}
				});

		// setNegativeButton returns the same builder, so the reassignment leaves the field
		// pointing to the same object.
		this.alb_SimpleDialog2 = this.alb_SimpleDialog2.setNegativeButton(
				"CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						CamLocMain.this.del_flag = false;
					}
				});
		return this.alb_SimpleDialog2.create();
	}

	/**
	 * Only RESULT_OK for the edit request reloads the list; a cancelled edit or another request
	 * code leaves the list as it is, and the call still reaches the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 檢查request code是否一致
		if (CAM_LOC_UPDATE_REQUEST_CODE == requestCode) {

			if (resultCode == Activity.RESULT_OK) {
				this.mDB.beginTransaction();
				try {
					// Reuses mDB, opened in onCreate or by the latest import.
					this.mCursor = this.mDB
							.rawQuery(
									" select loc_no,name,dir_name,lat,lon,speed_limit,limit_type from CamLocZ where  loc_no like 'M%'  order by  loc_no  asc ",
									null);

					this.camExportStr = "";
					List camLocList = new ArrayList();

					Integer rowCount = this.mCursor.getCount();
					this.fav_tot.setText(this.totFormatter.format(rowCount));

					if (rowCount > 0) {
						this.mCursor.moveToFirst();
						for (int i = 0; i < rowCount; i++) {
							CamLocListItem item = new CamLocListItem();
							item.loc_pos = String.valueOf(this.mCursor
									.getDouble(this.mCursor
											.getColumnIndex("lat")))
									+ "\n"
									+ String.valueOf(this.mCursor
											.getDouble(this.mCursor
													.getColumnIndex("lon")));
							item.loc_name = this.mCursor
									.getString(this.mCursor
											.getColumnIndex("name"));
							item.dir_name = this.mCursor
									.getString(this.mCursor
											.getColumnIndex("dir_name"));
							item.speed_limit = this.mCursor
									.getString(this.mCursor
											.getColumnIndex("speed_limit"));
							item.limit_type = this.mCursor
									.getString(this.mCursor
											.getColumnIndex("limit_type"));
							camLocList.add(item);

							this.camExportStr += String.valueOf(this.mCursor
									.getDouble(this.mCursor
											.getColumnIndex("lat")))
									+ ",";
							this.camExportStr += String.valueOf(this.mCursor
									.getDouble(this.mCursor
											.getColumnIndex("lon")))
									+ ",";
							this.camExportStr += this.mCursor.getString(this.mCursor
									.getColumnIndex("name")) + ",";
							this.camExportStr += this.mCursor.getString(this.mCursor
									.getColumnIndex("dir_name")) + ",";
							this.camExportStr += this.mCursor.getString(this.mCursor
									.getColumnIndex("speed_limit")) + ",";
							this.camExportStr += this.mCursor.getString(this.mCursor
									.getColumnIndex("limit_type")) + ";\n";

							this.mCursor.moveToNext();
						}
					}
					this.mCursor.close();
					CamLocListItemAdapter adapter = new CamLocListItemAdapter(
							this, 0, camLocList);
					this.mList.setAdapter(adapter);
					this.mList.invalidate();
				} finally {
					this.mDB.endTransaction();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the dialog that showDialog asks for; only DIALOG2 is handled, and any other id yields
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG2:
			return BuildDialog2(this);
		default:
			return null;
		}
	}

	/**
	 * The ad is paused before the activity pauses, and resumed after the activity resumes.
	 */
	@Override
	public void onPause() {
		av.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		av.resume();

	}

	/**
	 * The database is closed before its helper, then the ad is destroyed; the null checks cover
	 * fields still at their initial null.
	 */
	@Override
	public void onDestroy() {
		if (this.mDB != null)
			this.mDB.close();
		if (this.mDatabase != null)
			this.mDatabase.close();
		av.destroy();
		super.onDestroy();
	}
}
