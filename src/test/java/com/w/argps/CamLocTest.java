/*
 * Drives the speed-camera screens under Robolectric and checks their effect on the CamLocZ table:
 * CamLocMain's list, CamLocInput's form, CamLocCheck2's map, and the camLocNoVideo and HUD
 * screens. setUp opens a writable handle on the same database the screens use. insert can
 * therefore seed rows before a screen starts, and rows reads back what a screen wrote, in _id
 * order. Screens start through Start.startScreen, dialogs are answered with clickPositive, and
 * check ticks the direction, speed and type boxes by id.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Speed-camera places: list, import, export, delete, add, edit, pick on the map; the HUDs. */
@RunWith(RobolectricTestRunner.class)
public class CamLocTest {

	private Context context;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		Start.grantPermissions();
		context = RuntimeEnvironment.getApplication();
		// Opened before any screen starts; screens started later see the rows inserted through it.
		db = new CamLocDatabaseHelper(context).getWritableDatabase();
	}

	@Test
	public void importThenListAndExportTheSamePlaces() throws Exception {
		Activity main = Start.startScreen(intent(CamLocMain.class));
		// Each entry is lat,lon,name,direction,speed,type ended by ';', with entries on their own
		// lines.
		String text = "25.5,121.5,Cam A,北向,50km/h,S;\n25.25,121.25,Cam B,東向,60km/h,SR;";
		importText(main, text);
		assertEquals("2", ((TextView) main.findViewById(R.id.fav_tot)).getText().toString());
		assertEquals(2, ((ListView) main.findViewById(R.id.cam_loc_list)).getAdapter().getCount());
		main.findViewById(R.id.btn_export).performClick();
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Export writes the same entries back with one more newline at the end.
		assertEquals(text + "\n", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void deleteRemovesTheRowOfTheList() throws Exception {
		insert("M0001", "Cam A", "北向", 25.5, 121.5, 330, 30);
		insert("M0001", "Cam B", "東向", 25.25, 121.25, 60, 120);
		Activity main = Start.startScreen(intent(CamLocMain.class));
		// Deleting row 0, Cam A, and confirming leaves one row.
		rowButton(main, 0, R.id.addr_del_bot).performClick();
		clickPositive();
		assertEquals("1", ((TextView) main.findViewById(R.id.fav_tot)).getText().toString());
		assertEquals("Cam B", rows("name"));
	}

	@Test
	public void addWithTwoDirectionsWritesARowEach() throws Exception {
		// As the HUD's add button sends the current spot.
		Intent add = intent(CamLocInput.class).putExtra("fun", "add")
				.putExtra("camPointLat", "25033000").putExtra("camPointLon", "121565000");
		Activity input = Start.startScreen(add);
		// Two direction boxes give two rows sharing position, speed, type and loc_no; the speed
		// and red types together are stored as SR.
		check(input, R.id.dir_north, R.id.dir_east, R.id.speed_60, R.id.type_speed, R.id.type_red);
		input.findViewById(R.id.btn_ok).performClick();
		assertTrue(input.isFinishing());
		// The east box's row comes first with its 60..120 window, then the north box's with
		// 330..30; 25033000 microdegrees is stored as 25.033.
		assertEquals("東向 60 120 25.033 121.565 60km/h SR M0001|北向 330 30 25.033 121.565 60km/h SR M0001",
				rows("dir_name||' '||dir_value1||' '||dir_value2||' '||lat||' '||lon||' '||speed_limit||' '||limit_type||' '||loc_no"));
	}

	@Test
	public void editReplacesTheOldRow() throws Exception {
		insert("M0001", "Cam A", "北向", 25.5, 121.5, 330, 30);
		Activity main = Start.startScreen(intent(CamLocMain.class));
		rowButton(main, 0, R.id.addr_edit_bot).performClick();
		// The edit form is started for a result; here it is run by hand with the intent the list
		// sent.
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity input = Start.startScreen(edit);
		// The stored direction comes back pre-ticked.
		assertTrue(((CompoundButton) input.findViewById(R.id.dir_north)).isChecked());
		((CompoundButton) input.findViewById(R.id.dir_north)).setChecked(false);
		check(input, R.id.dir_west_south);
		input.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		// The row is replaced, not added: name, position, speed and type stay, while the direction
		// and its 195..255 window change.
		assertEquals("Cam A 西南向 195 255 25.5 121.5 50km/h S",
				rows("name||' '||dir_name||' '||dir_value1||' '||dir_value2||' '||lat||' '||lon||' '||speed_limit||' '||limit_type"));
		// The list shows the new direction only after the result reaches it.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent());
		CamLocListItem item = (CamLocListItem) ((ListView) main.findViewById(R.id.cam_loc_list)).getItemAtPosition(0);
		assertEquals("西南向", item.dir_name);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickOnTheMapReturnsThePoint() throws Exception {
		Intent add = intent(CamLocInput.class).putExtra("fun", "add")
				.putExtra("camPointLat", "25033000").putExtra("camPointLon", "121565000");
		Activity input = Start.startScreen(add);
		input.findViewById(R.id.btn_update).performClick();
		Intent pick = shadowOf(input).getNextStartedActivityForResult().intent;
		// The map screen is started for a result from the form's update button.
		CamLocCheck2 map = (CamLocCheck2) Start.startScreen(pick);
		// Through the listeners the screen gave the map: a tap on its marker, then a long press.
		((GoogleMap.OnMarkerClickListener) stored(map.googleMap, "onMarkerClickListener"))
				.onMarkerClick(((java.util.List<Marker>) stored(map.googleMap, "markers")).get(0));
		// A tap on the marker opens a dialog showing the marker's latitude, 25.033.
		assertEquals("25.033", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lat)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		((GoogleMap.OnMapLongClickListener) stored(map.googleMap, "onMapLongClickListener"))
				.onMapLongClick(new LatLng(25.5, 121.25));
		// Idling lets the long press's dialog show; choosing rbStUpdate and accepting returns the
		// pressed point.
		ShadowLooper.idleMainLooper();
		check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rbStUpdate);
		clickPositive();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		// The point comes back as microdegree strings: 25.5 gives 25500000 and 121.25 gives
		// 121250000.
		assertEquals("25500000", result.getStringExtra("targetLat"));
		assertEquals("121250000", result.getStringExtra("targetLon"));
		// The result moves the form to the picked point, which is saved with the south window
		// 150..210.
		shadowOf(input).receiveResult(pick, Activity.RESULT_OK, result);
		check(input, R.id.dir_south, R.id.speed_50, R.id.type_speed);
		input.findViewById(R.id.btn_ok).performClick();
		assertEquals("25.5 121.25 150 210", rows("lat||' '||lon||' '||dir_value1||' '||dir_value2"));
	}

	@Test
	public void mapTypeTapBeforeTheMapIsDeliveredIsIgnored() throws Exception {
		Intent view = intent(CamLocCheck2.class).putExtra("fun", "check").putExtra("camPointLat", "25033000")
				.putExtra("camPointLon", "121565000").putExtra("dirName", "北向").putExtra("locName", "Cam A");
		// Only created, not started or resumed, so the map has not been delivered when the first
		// tap comes.
		CamLocCheck2 map = Robolectric.buildActivity(CamLocCheck2.class, view).create().get();
		map.findViewById(R.id.map_button).performClick();
		// Idling lets the map arrive; only the tap after that counts, so the type ends as
		// satellite.
		ShadowLooper.idleMainLooper();
		map.findViewById(R.id.map_button).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.getMapType());
	}

	@Test
	public void hudShowsTheSpeedOfAFix() throws Exception {
		Activity hud = Start.startScreen(intent(HUD.class));
		// A speed of 10 m/s is shown as 10 × 3.6 = 36 km/h.
		Start.giveFix("25.033,121.565,10,90");
		assertEquals("36", ((TextView) hud.findViewById(R.id.locInfo2)).getText().toString());
		assertEquals("   km/h ", ((TextView) hud.findViewById(R.id.locInfo3)).getText().toString());
	}

	@Test
	public void listShowsOnlyTheUsersOwnPlaces() throws Exception {
		// Rows with loc_no A0001 are not the user's and stay out of the list; M0001 rows are
		// shown.
		insert("A0001", "Built-in", "北向", 25.5, 121.5, 330, 30);
		insert("M0001", "Mine", "南向", 25.25, 121.25, 150, 210);
		Activity main = Start.startScreen(intent(CamLocMain.class));
		ListView list = (ListView) main.findViewById(R.id.cam_loc_list);
		assertEquals("1", ((TextView) main.findViewById(R.id.fav_tot)).getText().toString());
		assertEquals("Mine", ((CamLocListItem) list.getItemAtPosition(0)).loc_name);
	}

	@Test
	public void importLeavesOutEntriesWithTheWrongFieldCountOrNoNumberAndSetsDirectionWindows() throws Exception {
		Activity main = Start.startScreen(intent(CamLocMain.class));
		// "Cam, A" splits into seven fields and Cam C has five, so both are left out. So is Cam E,
		// whose N25.5 is no number. Cam B and Cam D remain, with windows 330..30 and 105..165.
		importText(main, "25.5,121.5,Cam, A,北向,50km/h,S;\n25.25,121.25,Cam B,北向,60km/h,R;\n"
				+ "25.75,121.75,Cam C,西北向,40km/h;\n25.125,121.125,Cam D,東南向,70km/h,S;\nN25.5,121.5,Cam E,北向,50km/h,S;");
		assertEquals("Cam B 330 30|Cam D 105 165", rows("name||' '||dir_value1||' '||dir_value2"));
	}

	@Test
	public void alarmFollowsTheDirectionWindowAcrossNorthAndDeletesTheAlarmingCamera() throws Exception {
		// The camera index comes from VoiceRecognition's one-time import; the camera table is the same.
		db.execSQL(" CREATE INDEX index_latlon on CamLocZ (lat,lon)");
		// The camera is about 166 m north of the fix (0.0015 degrees of latitude), and its 330..30
		// window spans bearing 0.
		insert("M0001", "North cam", "北向", 25.0345, 121.565, 330, 30);
		context.getSharedPreferences("preSet", 0).edit().putString("camAlarm", "Y").commit();
		Start.giveFix("25.033,121.565");
		Activity hud = Start.startScreen(intent(camLocNoVideo.class));
		TextView cam1 = (TextView) hud.findViewById(R.id.cam1);
		// Bearing 350 lies in 330..30, so the warning shows; 290 lies outside and hides it; 10 is
		// inside again, across 0.
		drive(350);
		assertEquals(View.VISIBLE, cam1.getVisibility());
		drive(290);
		assertEquals(View.INVISIBLE, cam1.getVisibility());
		drive(10);
		assertEquals(View.VISIBLE, cam1.getVisibility());
		// scal_minus deletes the camera being warned of once confirmed, leaving the table empty.
		hud.findViewById(R.id.scal_minus).performClick();
		clickPositive();
		assertEquals("", rows("name"));
	}

	// ---------------------------------------------------------------------------------------

	/** A fix at 72 km/h heading as given, a second after the last (the screen asks every 500 ms). */
	private static void drive(int bearing) {
		// The clock advances before the fix, so the screen's polls have run for the previous one.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// 20 m/s is 72 km/h.
		Start.giveFix("25.033,121.565,20," + bearing);
	}

	/** What the map stand-in keeps, as the map itself would use it. */
	private static Object stored(GoogleMap map, String field) throws Exception {
		// getDeclaredField looks only in GoogleMap itself, where the listeners and markers the
		// screen set are kept.
		Field f = GoogleMap.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(map);
	}

	private Intent intent(Class<?> type) {
		return new Intent(context, type);
	}

	/**
	 * Every seeded row has speed_limit 50km/h and limit_type S; v1 and v2 are the ends of the
	 * direction window.
	 */
	private void insert(String no, String name, String dir, double lat, double lon, int v1, int v2) {
		ContentValues cv = new ContentValues();
		cv.put("loc_no", no);
		cv.put("name", name);
		cv.put("dir_name", dir);
		cv.put("lat", lat);
		cv.put("lon", lon);
		cv.put("speed_limit", "50km/h");
		cv.put("dir_value1", v1);
		cv.put("dir_value2", v2);
		cv.put("limit_type", "S");
		db.insert("CamLocZ", null, cv);
	}

	/** The rows of CamLocZ as the given expression, joined with "|" in insertion order. */
	private String rows(String expr) {
		StringBuilder out = new StringBuilder();
		// The expression is pasted into the select, so a || concatenation can join several
		// columns; with no rows the result is "".
		try (Cursor c = db.rawQuery("select " + expr + " from CamLocZ order by _id", null)) {
			while (c.moveToNext()) out.append(out.length() > 0 ? "|" : "").append(c.getString(0));
		}
		return out.toString();
	}

	private void importText(Activity main, String text) {
		// The import button opens a dialog, and idling lets it show before its text box is
		// searched.
		main.findViewById(R.id.btn_import).performClick();
		ShadowLooper.idleMainLooper();
		// The first EditText found depth-first in the dialog takes the text.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
		clickPositive();
	}

	private static void clickPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click runs whatever the click posted before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** The button of a list row on screen. */
	private static View rowButton(Activity main, int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.cam_loc_list);
		// getChildAt counts the rows laid out on screen, so position matches the list only while
		// the list starts at its first row.
		return list.getChildAt(position).findViewById(id);
	}

	private static void check(Activity activity, int... ids) {
		check(activity.getWindow().getDecorView(), ids);
	}

	private static void check(View root, int... ids) {
		// Only ticks boxes; a box to clear, as in editReplacesTheOldRow, is unticked by the test
		// itself.
		for (int id : ids) ((CompoundButton) root.findViewById(id)).setChecked(true);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first, the view itself first, and returns null when nothing in the tree
		// matches.
		if (type.isInstance(view)) return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
