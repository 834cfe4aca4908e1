/*
 * Exercises the launcher tabs and the VoiceRecognition screen end to end. Destinations from
 * speech, typed text, the map and favourites fill its row list, and row buttons start navigation,
 * favourite and edit screens whose Intents and extras are checked. Helpers share one pattern:
 * click, idle the main looper, then either read the newest started Intent or answer the newest
 * startActivityForResult with RESULT_OK so the result handler runs. The country, taken from the
 * fix or from the network's country code, decides drive side, languages and which HUD and video
 * screens open. The preSet preferences and the SQLite helpers carry state between screens within a
 * test.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mapquest.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The main window's jobs, run through Tabs3 and its Target tab (VoiceRecognition). */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	/**
	 * The fix is "lat,lon" in degrees, and further fields can follow it, as the speed and bearing
	 * added in the camera test.
	 */
	static final String HERE = "25.0330,121.5654"; // Taipei: Taiwan by its box

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher (Tabs3, then its Target tab) at a fix, and gives a live fix after. */
	static VoiceRecognition start(String fix) throws Exception {
		Start.grantPermissions();
		Start.giveRecognizer();
		// The fix is given before the screen is built, so it starts with a position, and again
		// after, so listeners registered at start get a live update.
		Start.giveFix(fix);
		VoiceRecognition vr = (VoiceRecognition) Start.startScreen(new Intent(app(), Tabs3.class));
		Start.giveFix(fix);
		return vr;
	}

	static List<String> rows(VoiceRecognition vr) {
		// The rows are read from the adapter's items rather than from views, so no layout is
		// needed.
		ListView list = vr.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((addrListItem) list.getAdapter().getItem(i)).addr);
		return rows;
	}

	/** Presses a row's button as the user would: 0 favourite, 2 navigate, 3 edit, 4 delete. */
	static void press(VoiceRecognition vr, int row, int button) {
		ListView list = vr.findViewById(R.id.list);
		// The raw value 1000 is a MeasureSpec in UNSPECIFIED mode, and the layout pass then
		// creates the row views that getChildAt returns.
		list.measure(1000, 1000);
		list.layout(0, 0, 1000, 1000);
		((ViewGroup) list.getChildAt(row)).getChildAt(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the screen a started last with RESULT_OK and data; gives back what it started. */
	static Intent answer(Activity a, Intent data) {
		// The loop drains every other queued result request, so a later answer or next call sees
		// only what is started afterwards.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		while (shadowOf(a).getNextStartedActivityForResult() != null) ;
		// The result is delivered against the very Intent that was started, so the request code it
		// carries matches what the screen expects.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
		return started.intent;
	}

	/** Types into InputEdit as the user would, started as its caller started it, and returns its result. */
	static Intent inputEdit(Intent started, String addr, String point, String roadA, String roadB) {
		// The screen is built from the caller's own Intent, so InputEdit sees the same extras it
		// would in the app.
		InputEdit edit = Robolectric.buildActivity(InputEdit.class, started).setup().get();
		// A null address leaves whatever InputEdit filled in from its editAddr extra.
		if (addr != null) ((EditText) edit.findViewById(R.id.inputTxt)).setText(addr);
		((EditText) edit.findViewById(R.id.inputPoint)).setText(point);
		((EditText) edit.findViewById(R.id.inputRoadA)).setText(roadA);
		((EditText) edit.findViewById(R.id.inputRoadB)).setText(roadB);
		click(edit, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		return shadowOf(edit).getResultIntent();
	}

	/** Types a destination into InputEdit from btn_edit and gives its result back to vr. */
	static void type(VoiceRecognition vr, String addr, String point, String roadA, String roadB) {
		click(vr, R.id.btn_edit);
		// The Intent InputEdit was started with is read from vr, filled in, and its result is
		// handed back as vr's answer.
		answer(vr, inputEdit(next(vr), addr, point, roadA, roadB));
	}

	/** The activity that a started last (Robolectric hands the newest first). */
	static Intent next(Activity a) {
		Intent last = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null) ;
		return last;
	}

	static String toast() {
		// The toast's texts are gathered from its view and trimmed before comparison.
		return Start.texts(ShadowToast.getLatestToast().getView()).trim();
	}

	static SharedPreferences preSet() {
		// Mode 0 is MODE_PRIVATE, and the preferences name matches the one the screens write.
		return app().getSharedPreferences("preSet", 0);
	}

	@Test
	public void mainWindowTabsPromptAndWelcome() throws Exception {
		Start.grantPermissions();
		Tabs3 tabs = Robolectric.buildActivity(Tabs3.class).setup().get();
		Start.speechReady();
		// ShadowTabHost exposes each tab spec's content Intent, so the tab classes can be checked
		// without showing the tabs.
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		List<String> classes = new ArrayList<String>();
		for (String tag : new String[] { "Target", "Map", "AR" })
			classes.add(((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag(tag))).getContentAsIntent()
					.getComponent().getShortClassName());
		assertEquals(Arrays.asList(".VoiceRecognition", ".helpDoc", ".aboutDoc"), classes);
		assertEquals("Target", host.getCurrentTabSpec().getTag());
		assertTrue(Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(tabs.getString(R.string.tab3_user_prompt_str)));
		// a Chinese UI whose text-to-speech lacks Chinese speaks English and plays its recorded welcome
		RuntimeEnvironment.setQualifiers("zh-rTW");
		Tabs3 zh = Robolectric.buildActivity(Tabs3.class).setup().get();
		ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// After reset only Locale.US is available, and calling onInit directly simulates an engine
		// that has English but no Chinese.
		ShadowTextToSpeech.reset();
		ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
		tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		// Reflection reaches the SoundPool through Tabs3's sound field and then
		// SoundPoolPlayerTab3's mShortPlayer.
		java.lang.reflect.Field pool = SoundPoolPlayerTab3.class.getDeclaredField("mShortPlayer");
		java.lang.reflect.Field sound = Tabs3.class.getDeclaredField("sound");
		pool.setAccessible(true);
		sound.setAccessible(true);
		ShadowSoundPool played = Shadow.extract(pool.get(sound.get(zh)));
		// The check polls for up to 5000 ms in 50 ms steps.
		for (int waited = 0; waited < 5000 && !played.wasResourcePlayed(R.raw.zh_wellcom); waited += 50)
			Thread.sleep(50); // it plays on its own thread
		assertTrue(played.wasResourcePlayed(R.raw.zh_wellcom));
	}

	@Test
	public void cameraImportOnceThenAlarmForAPlaceTheUserAdded() throws Exception {
		VoiceRecognition vr = start(HERE);
		SQLiteDatabase cams = new CamLocDatabaseHelper(vr).getWritableDatabase();
		// The first start builds the camera table's index_latlon and sets camLocLoadedZ to "Y",
		// which is what keeps the import from running again.
		assertEquals(1, DatabaseUtils.longForQuery(cams,
				"select count(*) from sqlite_master where type='index' and name='index_latlon'", null));
		assertEquals("Y", preSet().getString("camLocLoadedZ", ""));
		Robolectric.buildActivity(VoiceRecognition.class).setup(); // the import is not run again
		ContentValues cam = new ContentValues(); // as CamLocInput saves a place the user adds
		cam.put("loc_no", "M0001");
		cam.put("name", "My cam");
		cam.put("dir_name", "北向");
		cam.put("lat", 25.0345);
		cam.put("lon", 121.5654);
		cam.put("speed_limit", "50km/h");
		cam.put("dir_value1", 330);
		// Direction values 330 and 30 give a range spanning north, and the northbound fix falls
		// inside it.
		cam.put("dir_value2", 30);
		cam.put("limit_type", "S");
		cams.insert("CamLocZ", null, cam);
		click(vr, R.id.btn_hud);
		Activity hud = Start.startScreen(next(vr));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// 20 m/s is 72 km/h at bearing 0, and the camera's 0.0015 degrees of latitude north times
		// about 111 km per degree gives the 167 m.
		Start.giveFix(HERE + ",20,0"); // 72 km/h northwards, the camera 167 m ahead
		assertEquals(android.view.View.VISIBLE, hud.findViewById(R.id.cam1).getVisibility());
	}

	@Test
	public void destinationsByVoiceTypedMapAndFavourites() throws Exception {
		VoiceRecognition vr = start(HERE);
		click(vr, R.id.btn_speak);
		Intent asked = answer(vr, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(" Taipei 101 ", "Taipei Station"))));
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// The recognizer's alternatives become rows in order, with " Taipei 101 " trimmed.
		assertEquals(Arrays.asList("Taipei 101", "Taipei Station"), rows(vr));

		type(vr, "Songshan Airport", "", "", "");
		// Each typed destination replaces the list rather than adding to it.
		assertEquals(Arrays.asList("Songshan Airport"), rows(vr));
		type(vr, "", "25.04,121.56", "", "");
		assertEquals(Arrays.asList("25.04,121.56"), rows(vr));
		type(vr, "", "", "Zhongxiao Rd", "Fuxing Rd");
		// With no address or point given, the two road names are joined with a space to make the
		// row.
		assertEquals(Arrays.asList("Zhongxiao Rd Fuxing Rd"), rows(vr));
		// a row's edit button hands its address to InputEdit
		press(vr, 0, 3);
		Intent edit = next(vr);
		assertEquals("Zhongxiao Rd Fuxing Rd", edit.getStringExtra("editAddr"));
		assertEquals("Zhongxiao Rd Fuxing Rd", inputEdit(edit, null, "", "", "").getStringExtra("inputTXT"));
		// a suggestion chosen in InputEdit's search fills its address
		ActivityController<InputEdit> search = Robolectric.buildActivity(InputEdit.class).setup();
		// A chosen suggestion arrives as an ACTION_VIEW Intent whose data string is the address.
		search.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("Taipei Zoo")));
		assertEquals("Taipei Zoo", ((EditText) search.get().findViewById(R.id.inputTxt)).getText().toString());

		click(vr, R.id.btn_my_location);
		Intent map = answer(vr, new Intent().putExtra("targetAddr", "Taipei Arena ")
				.putExtra("targetLat", "25051000").putExtra("targetLon", "121549000"));
		// The map is CamLocCheck2 with fun "add", centred on the current fix scaled by 1E6:
		// 25.0330 becomes 25033000 and 121.5654 becomes 121565400.
		assertEquals("CamLocCheck2 add 25033000 121565400", map.getComponent().getShortClassName().substring(1) + " "
				+ map.getStringExtra("fun") + " " + map.getStringExtra("camPointLat") + " " + map.getStringExtra("camPointLon"));
		assertEquals(Arrays.asList("Taipei Arena"), rows(vr));
		press(vr, 0, 2);
		// The navigate button passes the map's targetLat on unchanged as endPointLat.
		assertEquals("25051000", next(vr).getStringExtra("endPointLat"));

		SQLiteDatabase fav = new FavAddrDatabaseHelper(app()).getWritableDatabase();
		ContentValues home = new ContentValues();
		home.put("loc_name", "Home");
		home.put("addr_name", "Home Addr ");
		home.put("latitude", 25010000);
		home.put("longitude", 121500000);
		fav.insert("table_fav_addr4", null, home);
		click(vr, R.id.btn_fav);
		// The answer carries only FAV_ADDR, with no trailing space, yet navigation gets 25010000,
		// the latitude saved with that favourite.
		assertEquals(".MyFavorite", answer(vr, new Intent().putExtra("FAV_ADDR", "Home Addr")).getComponent().getShortClassName());
		assertEquals(Arrays.asList("Home Addr"), rows(vr));
		press(vr, 0, 2);
		assertEquals("25010000", next(vr).getStringExtra("endPointLat"));
	}

	@Test
	public void navigateInEachScreenModeHistoryAndPark() throws Exception {
		VoiceRecognition vr = start(HERE);
		type(vr, "", "25.04,121.56", "", "");
		press(vr, 0, 2);
		Intent ar = next(vr);
		// Defaults for a TW fix under en_US: driving mode, English commands, left-drive flag True
		// and screen mode V, with the point scaled by 1E6.
		assertEquals(".AROMS2 25.04,121.56 DRIVING en ens True V en_US TW 25040000 121560000",
				ar.getComponent().getShortClassName() + " " + ar.getStringExtra("target_name") + " "
						+ ar.getStringExtra("navMode") + " " + ar.getStringExtra("cmdLan") + " "
						+ ar.getStringExtra("voiceCmdLan") + " " + ar.getStringExtra("leftDrive") + " "
						+ ar.getStringExtra("screenMode") + " " + ar.getStringExtra("locLan") + " "
						+ ar.getStringExtra("countryCode") + " " + ar.getStringExtra("endPointLat") + " "
						+ ar.getStringExtra("endPointLong"));
		// arrived, the user parks here: Park opens
		answer(vr, new Intent().putExtra("parkTXT", "park_ok"));
		// A park_ok answer from the navigation screen makes VoiceRecognition open Park for the
		// same country.
		Intent park = next(vr);
		assertEquals(".Park TW", park.getComponent().getShortClassName() + " " + park.getStringExtra("countryCode"));

		type(vr, "", "25.05,121.55", "", "");
		// Each btn_screen click advances the screen mode: V, then F, then FM, and a further press
		// hands off to Google Maps.
		click(vr, R.id.btn_screen);
		press(vr, 0, 2);
		assertEquals("F", next(vr).getStringExtra("screenMode"));
		// the history, newest first, is listed after a navigation and on the next start
		assertEquals(Arrays.asList("25.05,121.55", "25.04,121.56"), rows(vr));
		click(vr, R.id.btn_screen);
		// Navigating to row 1 moves it to the top of the history.
		press(vr, 1, 2);
		ar = next(vr);
		assertEquals("FM 25040000", ar.getStringExtra("screenMode") + " " + ar.getStringExtra("endPointLat"));
		assertEquals(Arrays.asList("25.04,121.56", "25.05,121.55"), rows(vr));
		// A new VoiceRecognition reads the same history back from naved_addr.db.
		VoiceRecognition again = Robolectric.buildActivity(VoiceRecognition.class).setup().get();
		assertEquals(Arrays.asList("25.04,121.56", "25.05,121.55"), rows(again));
		// Button 4 deletes the row, and it is removed from the list.
		press(again, 0, 4);
		assertEquals(Arrays.asList("25.05,121.55"), rows(again));

		click(vr, R.id.btn_screen);
		press(vr, 0, 2);
		// In this last mode the app starts topService, opens Google Maps navigation and finishes.
		assertEquals(".topService", shadowOf(vr).getNextStartedService().getComponent().getShortClassName());
		Intent google = next(vr);
		assertEquals("com.google.android.apps.m4ps http://maps.google.com/maps?myl=saddr&daddr=25.04,121.56&dirflg=d&nav=1",
				google.getComponent().getPackageName() + " " + google.getDataString());
		// The destination latitude and the country are stored in preSet before the hand-off.
		assertEquals("25040000 TW", preSet().getString("endPointLat", "") + " " + preSet().getString("camCountryCode", ""));
		assertTrue(vr.isFinishing());
	}

	@Test
	public void parkSettingsDashcamAndHudByCountry() throws Exception {
		VoiceRecognition vr = start(HERE);
		click(vr, R.id.btn_park);
		Intent park = next(vr);
		assertEquals(".Park2 TW", park.getComponent().getShortClassName() + " " + park.getStringExtra("countryCode"));
		// With a parked location stored, btn_park opens UnPark2 instead of Park2.
		new Parking(vr).park(new GeoPoint(25033000, 121565400), "B2", "TW");
		click(vr, R.id.btn_park);
		assertEquals(".UnPark2", next(vr).getComponent().getShortClassName());

		click(vr, R.id.btn_setting);
		assertEquals(".preferSetting TW", next(vr).getComponent().getShortClassName() + " "
				+ preSet().getString("camCountryCode", ""));
		// the current place saved as a favourite: by MyFavInput with its point, or on the camera and map
		click(vr, R.id.btn_fav_cur);
		Intent here = next(vr);
		assertEquals(".MyFavInput 25033000 121565400", here.getComponent().getShortClassName() + " "
				+ here.getStringExtra("favPointLat") + " " + here.getStringExtra("favPointLon"));
		click(vr, R.id.btn_cur_fav_cam);
		assertEquals(".inputCurFav", next(vr).getComponent().getShortClassName());
		click(vr, R.id.btn_rec);
		assertEquals(".videoRecHUD", next(vr).getComponent().getShortClassName());
		click(vr, R.id.btn_hud);
		assertEquals(".camLocNoVideo", next(vr).getComponent().getShortClassName());

		// Under a jp network country with a Tokyo fix, the recording and HUD buttons open the
		// plain videoRec and HUD screens.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("jp");
		VoiceRecognition tokyo = Robolectric.buildActivity(VoiceRecognition.class).setup().get();
		Start.giveFix("35.6812,139.7671");
		click(tokyo, R.id.btn_rec);
		assertEquals(".videoRec", next(tokyo).getComponent().getShortClassName());
		click(tokyo, R.id.btn_hud);
		assertEquals(".HUD", next(tokyo).getComponent().getShortClassName());
	}

	/** Picks a point on the map (as CamLocCheck2 returns it) and presses its row's navigate button. */
	static Intent pickAndNavigate(VoiceRecognition vr, String lat, String lon) {
		click(vr, R.id.btn_my_location);
		next(vr);
		answer(vr, new Intent().putExtra("targetAddr", " ").putExtra("targetLat", lat).putExtra("targetLon", lon));
		press(vr, 0, 2);
		return next(vr);
	}

	@Test
	public void countryGivesDriveSideAndLanguages() throws Exception {
		Start.grantPermissions();
		// Each case lists the network country, the default locale, then the expected "leftDrive
		// cmdLan voiceCmdLan" or the id of the refusal string.
		String[][] cases = { { "tw", "zh_TW", "True ch ch" }, { "hk", "zh_TW", "False ch ch" },
				{ "hk", "en_US", "False en ens" }, { "gb", "en_GB", "False en en" }, { "jp", "ja_JP", "False en ens" },
				{ "us", "de_DE", "True en ens" }, { "xx", "en_US", R.string.navigation_area_prompt + "" },
				{ "", "en_US", R.string.no_area_code_prompt + "" } };
		// The default locale is changed per case and restored in finally, so later tests keep
		// theirs.
		java.util.Locale before = java.util.Locale.getDefault();
		try {
			for (String[] c : cases) {
				shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(c[0]);
				String[] tag = c[1].split("_");
				java.util.Locale.setDefault(new java.util.Locale(tag[0], tag[1]));
				VoiceRecognition vr = Robolectric.buildActivity(VoiceRecognition.class).setup().get();
				Start.giveFix("35.6812,139.7671"); // outside Taiwan: the network's country counts
				Intent ar = pickAndNavigate(vr, "35690000", "139700000");
				// A refused navigation starts nothing, so ar is null and the latest toast's string
				// id is compared instead.
				assertEquals(c[0] + " " + c[1], c[2], ar != null ? ar.getStringExtra("leftDrive") + " "
						+ ar.getStringExtra("cmdLan") + " " + ar.getStringExtra("voiceCmdLan") : toastIs(vr));
			}
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	/** The id of the string the latest toast shows, among the refusals. */
	static String toastIs(Activity a) {
		for (int id : new int[] { R.string.navigation_area_prompt, R.string.no_area_code_prompt,
				R.string.same_point_prompt, R.string.no_gps_prompt })
			if (toast().equals(a.getString(id))) return id + "";
		// When no refusal string matches, the raw toast text is returned, so a failed assertion
		// shows it.
		return toast();
	}

	@Test
	public void samePointRefusedAndSourcesOfARowsPoint() throws Exception {
		VoiceRecognition vr = start(HERE);
		// A point equal to the current fix is refused with no screen started, and nothing is
		// written to the history table.
		assertNull(pickAndNavigate(vr, "25033000", "121565400"));
		assertEquals(R.string.same_point_prompt + "", toastIs(vr));
		assertEquals(0, DatabaseUtils.queryNumEntries(new NavedAddrDatabaseHelper(vr).getReadableDatabase(), "table_naved_addr"));
		// a point out of range is no point: no row
		type(vr, "", "91,121.5", "", "");
		assertEquals(Arrays.asList(), rows(vr));
		// a picked point is navigated to and saved with its point; the saved row keeps it
		assertEquals("25100000", pickAndNavigate(vr, "25100000", "121500000").getStringExtra("endPointLat"));
		assertEquals(Arrays.asList("25.1,121.5"), rows(vr));
		press(vr, 0, 0);
		Intent fav = next(vr);
		assertEquals(".MyFavInput 25100000 121500000", fav.getComponent().getShortClassName() + " "
				+ fav.getStringExtra("favPointLat") + " " + fav.getStringExtra("favPointLon"));
		// only the last known position: asked first, then navigation anyway
		VoiceRecognition last = Robolectric.buildActivity(VoiceRecognition.class).setup().get();
		click(last, R.id.btn_my_location);
		answer(last, new Intent().putExtra("targetAddr", "Arena").putExtra("targetLat", "25051000").putExtra("targetLon", "121549000"));
		press(last, 0, 2);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(".AROMS2", next(last).getComponent().getShortClassName());
	}
}
